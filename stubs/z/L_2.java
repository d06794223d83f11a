/*
 * Stand-in for androidx.core's Person, which can't be had in this build: name a, icon b, uri c,
 * key d, bot e, important f, made into a framework Person by a().
 */
package z;

import android.app.Person;
import android.graphics.drawable.Icon;

public final class L_2 {
    public CharSequence a;
    public Icon b;
    public String c;
    public String d;
    public boolean e;
    public boolean f;

    public Person a() {
        return new Person.Builder().setName(a).setIcon(b).setUri(c).setKey(d).setBot(e).setImportant(f).build();
    }
}
