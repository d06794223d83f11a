/*
 * Checks small public helpers one at a time: building the user agent, permission checks, the call
 * id in arama tags, matching game URLs, ObjectPool and GeneratorIterator. They share no state
 * beyond Robolectric's application, so the tests can run in any order.
 */
package com.elmevik.shadowium;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import pool.ObjectPool;
import pooled.PoolItem;
import sequence.GeneratorIterator;
import sequence.ValueSequence;

@RunWith(ShadowiumRunner.class)
public class PublicCallsTest {

    @Test
    public void userAgentJoinsIdentifiersAfterTauri() {
        assertEquals("Tauri", Logger.Companion.buildUserAgent());
        // With no arguments only "Tauri" is left. Each identifier is then added after a "/".
        assertEquals("Tauri/a/b", Logger.Companion.buildUserAgent("a", "b"));
    }

    @Test
    public void hasPermissionsNeedsEveryOneGranted() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        assertTrue(PermissionHelper.hasPermissions(context, new String[] {"android.permission.CAMERA"}));
        assertFalse(PermissionHelper.hasPermissions(context, new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}));
        // An empty permission list counts as granted, because no permission in it is missing.
        assertTrue(PermissionHelper.hasPermissions(context, new String[0]));
    }

    @Test
    public void extractTagGivesCallIdOfAramaTags() {
        assertEquals("12345", AramaEtiketi.extractTag("arama-12345"));
        // Only the "arama-" prefix followed by at least one character gives an id. Other prefixes
        // and null give null.
        assertNull(AramaEtiketi.extractTag("arama-"));
        assertNull(AramaEtiketi.extractTag("x-1"));
        assertNull(AramaEtiketi.extractTag(null));
    }

    @Test
    public void gameUrlIsPlayOrBelowIt() {
        assertTrue(OyunKipi.isGameUrl("https://portal.example/play"));
        assertTrue(OyunKipi.isGameUrl("https://portal.example/play/x?y=1#z"));
        assertTrue(OyunKipi.isGameUrl("https://portal.example/play?y=1"));
        // The path must be "/play" itself or lie below it. "/player" fails, a "/play" only in the
        // fragment fails, and a relative "/play" with no host fails.
        assertFalse(OyunKipi.isGameUrl("https://portal.example/player"));
        assertFalse(OyunKipi.isGameUrl("https://portal.example/lobby#/play"));
        assertFalse(OyunKipi.isGameUrl("/play"));
    }

    private static final class Item implements PoolItem {
    }

    @Test
    public void objectPoolGivesLastReleasedFirstAndDropsWhenFull() {
        // Capacity 2: a and b fill the pool and the third release is dropped. Acquiring then gives
        // b, then a, then null, the last released coming out first.
        ObjectPool pool = new ObjectPool(2);
        Item a = new Item(), b = new Item();
        pool.release(a);
        pool.release(b);
        pool.release(new Item());
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());

        assertTrue(pool.releaseUnique(a));
        // a is back in the pool after the first releaseUnique, so releasing it again throws
        // instead of storing a duplicate.
        assertThrows(IllegalStateException.class, () -> pool.releaseUnique(a));
        assertEquals(256, new ObjectPool().getItems().length);
        assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0));
    }

    @Test
    public void generatorStartsInRangeAndStepsByValueSequence() {
        GeneratorIterator<Integer> values = new GeneratorIterator<>(new ValueSequence());
        assertTrue(values.hasNext());
        int first = values.next();
        // Only the lower bound of the first value is fixed. ValueSequence.Successor then adds 1
        // per step: a first value of 65536 gives 65537, then 65538.
        assertTrue(first >= 65536);
        assertEquals(first + 1, (int) values.next());
        assertEquals(first + 2, (int) values.next());
    }
}
