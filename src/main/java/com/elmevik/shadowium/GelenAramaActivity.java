/*
 * Shows a full-screen incoming-call screen, built entirely in code, that can appear over the lock
 * screen: a caller initial ringed by pulsing circles, the caller's name and reject/answer buttons.
 * applyIntent copies intent extras into callerName, callTag, notificationPath and endTimeMillis,
 * and createLayout builds the views from those fields, so applyIntent must run before each
 * createLayout. The static instance lets Companion.runOnActivity reach the live screen. The
 * handler posts timeoutRunnable for endTimeMillis, and the finished flag makes ending happen once.
 */
package com.elmevik.shadowium;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.H_2;
import androidx.activity.I_2;
import androidx.activity.o_2;
import androidx.activity.q_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import callback.Action;
import common.UiTask;
import insets.InsetsListener;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import z.J_2;

public final class GelenAramaActivity extends o_2 {

    /**
     * Set in onCreate only once the call is accepted as live, and cleared only when it still
     * points at this object, so an older screen that finishes never unsets a newer one; volatile
     * makes the latest write visible to reads from other threads.
     */
    public static volatile GelenAramaActivity instance;

    /**
     * Bound to the main looper, so timeoutRunnable runs on the UI thread.
     */
    public final Handler handler;
    /**
     * Absolute wall-clock milliseconds; the posted delay is this minus the current time, floored
     * at zero.
     */
    public long endTimeMillis;
    /**
     * Once true, endCall, onBackPressed, onResume and onStop do nothing more, so the call ends at
     * most once.
     */
    public boolean finished;
    public String callerName;
    public String callTag;
    public String notificationPath;
    /**
     * Created once, so onCreate, onNewIntent, endCall and onDestroy can remove and repost the same
     * object and at most one copy is pending.
     */
    public final TaskRunner timeoutRunnable;
    /**
     * Holds the infinitely repeating ring animators from createPulseRing so createLayout and
     * onDestroy can cancel them; otherwise they would keep running after their views are dropped.
     */
    public final ArrayList<ObjectAnimator> animators;

    public GelenAramaActivity() {
        this.handler = new Handler(Looper.getMainLooper());
        this.timeoutRunnable = new TaskRunner(1, this);
        this.animators = new ArrayList<>();
        // Default caller name, kept until applyIntent finds a non-blank name extra.
        this.callerName = "Bir oyuncu";
        this.callTag = "";
        this.notificationPath = null;
    }

    /**
     * Builds a round coloured button above its label; rotation turns only the icon, which lets the
     * reject button reuse the answer icon at 135 degrees, and clicks go to onClick through
     * ActionClickListener.
     */
    public final LinearLayout createActionButton(final String label, String colorHex, float rotation, final Action onClick) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView button = new ImageView(this);
        button.setImageResource(R.drawable.ic_call_button);
        button.setRotation(rotation);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // 20dp of padding on each side of the 76dp circle leaves a 36dp area for the icon.
        int pad = dpToPx(20);
        button.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        // Color.parseColor throws IllegalArgumentException on a malformed colour string, so
        // colorHex must be a valid "#RRGGBB"-style value.
        bg.setColor(Color.parseColor(colorHex));
        button.setBackground(bg);
        button.setContentDescription(label);
        button.setOnClickListener(new ActionClickListener(onClick));
        int size = dpToPx(76);
        container.addView(button, new LinearLayout.LayoutParams(size, size));
        TextView textView = createTextView(label, 15.0f, "#FFFFFF", false);
        // -2 is WRAP_CONTENT, so the label is only as wide as its text.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.topMargin = dpToPx(10);
        container.addView(textView, lp);
        return container;
    }

    /**
     * setTextSize(float) reads sizeSp as scaled pixels; gravity 17 is CENTER (CENTER_VERTICAL 16 |
     * CENTER_HORIZONTAL 1).
     */
    public final TextView createTextView(String text, float sizeSp, String colorHex, boolean bold) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(Color.parseColor(colorHex));
        textView.setGravity(17);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return textView;
    }

    /**
     * The notification is cancelled only for a non-empty tag, but BildirimKanali.endCall is always
     * called, and its result decides whether callers post a missed-call notification.
     */
    public final boolean dismissNotification() {
        if (this.callTag.length() > 0) {
            new J_2(this).a(8902, this.callTag);
        }
        return BildirimKanali.endCall(this.callTag);
    }

    /**
     * The finished check makes repeat calls harmless; removing the pending timeout keeps it from
     * firing after the screen is gone.
     */
    public final void endCall() {
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.handler.removeCallbacks(this.timeoutRunnable);
        if (instance == this) {
            instance = null;
        }
        this.finish();
    }

    /**
     * Answers the call: MainActivity opens with the call's tag and path. While the keyguard is
     * locked the start waits for the unlock, which AnswerUnlockCallback receives.
     */
    public final void cevapla() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("shadowium_arama_etiketi", this.callTag);
        if (this.notificationPath != null) {
            intent.putExtra("shadowium_bildirim_yolu", this.notificationPath);
        }
        KeyguardManager keyguardManager = this.getSystemService(KeyguardManager.class);
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            keyguardManager.requestDismissKeyguard(this, new AnswerUnlockCallback(this, intent));
            return;
        }
        this.startActivity(intent);
        this.endCall();
    }

    /**
     * Each ring grows from 1x to 1.75x while fading from 0.45 to 0 over 1800ms, forever;
     * createLayout starts one ring at 0ms and one at 900ms, half a cycle apart, so one ring is
     * always mid-pulse.
     */
    public final View createPulseRing(long startDelay) {
        View ring = new View(this);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#7B3BFF"));
        ring.setBackground(bg);
        // Starts invisible, so a ring whose animator has a start delay does not show as a solid
        // disc before it begins.
        ring.setAlpha(0.0f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                ring,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.75f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.75f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.45f, 0.0f)
        );
        anim.setDuration(1800);
        anim.setStartDelay(startDelay);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new DecelerateInterpolator());
        this.animators.add(anim);
        anim.start();
        return ring;
    }

    public final FrameLayout createLayout() {
        // createLayout runs again from onNewIntent, so the previous screen's rings are stopped
        // before new ones are made.
        Iterator<ObjectAnimator> iterator = animators.iterator();

        while (iterator.hasNext()) {
            iterator.next().cancel();
        }
        animators.clear();

        FrameLayout root = new FrameLayout(this);
        GradientDrawable bg = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        Color.parseColor("#2A0A6B"),
                        Color.parseColor("#12052E"),
                        Color.parseColor("#050208")
                }
        );
        root.setBackground(bg);
        root.setOnApplyWindowInsetsListener(new InsetsListener(3));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(dpToPx(24), dpToPx(40), dpToPx(24), 0);

        TextView brand = createTextView("SHADOWIUS SESLİ ARAMA", 13.0f, "#B9A8FF", true);
        brand.setLetterSpacing(0.12f);
        content.addView(brand);

        FrameLayout avatar = new FrameLayout(this);
        // The rings are scaled past their own 132dp bounds, to 132 × 1.75 = 231dp, and would be
        // cut off if children were clipped.
        avatar.setClipChildren(false);

        View ring1 = createPulseRing(0);
        avatar.addView(ring1, new FrameLayout.LayoutParams(dpToPx(132), dpToPx(132), Gravity.CENTER));

        View ring2 = createPulseRing(900);
        avatar.addView(ring2, new FrameLayout.LayoutParams(dpToPx(132), dpToPx(132), Gravity.CENTER));

        // First letter of the caller's name, upper-cased; "?" when the name is empty
        String name = StringsKt.trim((CharSequence) this.callerName).toString();
        String initial = name.length() == 0 ? "?" : String.valueOf(Character.toUpperCase(name.charAt(0)));

        TextView avatarText = new TextView(this);
        avatarText.setText(initial);
        avatarText.setTextSize(56.0f);
        // -1 is opaque white (0xFFFFFFFF).
        avatarText.setTextColor(-1);
        avatarText.setTypeface(Typeface.DEFAULT_BOLD);
        avatarText.setGravity(17);
        GradientDrawable avatarBg = new GradientDrawable();
        avatarBg.setShape(GradientDrawable.OVAL);
        avatarBg.setColor(Color.parseColor("#5D00FF"));
        avatarBg.setStroke(dpToPx(3), Color.parseColor("#8F5BFF"));
        avatarText.setBackground(avatarBg);
        avatar.addView(avatarText, new FrameLayout.LayoutParams(dpToPx(132), dpToPx(132), Gravity.CENTER));

        // The 240dp frame is just large enough for a fully grown 231dp ring.
        LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(dpToPx(240), dpToPx(240));
        avatarLp.topMargin = dpToPx(20);
        content.addView(avatar, avatarLp);

        TextView nameView = createTextView(this.callerName, 34.0f, "#FFFFFF", true);
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(-2, -2);
        nameLp.topMargin = dpToPx(8);
        content.addView(nameView, nameLp);

        TextView status = createTextView("seni arıyor…", 17.0f, "#D7CCFF", false);
        // The status text fades from full to 0.45 alpha and back, 900ms each way; this view
        // animation is not kept in animators and stops with its view.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.45f);
        anim.setDuration(900);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        status.startAnimation(anim);
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(-2, -2);
        statusLp.topMargin = dpToPx(8);
        content.addView(status, statusLp);

        // -1 is MATCH_PARENT; the content column is pinned to the top and the action row to the
        // bottom of the same frame.
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(-1, -2, Gravity.TOP);
        root.addView(content, contentLp);

        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(17);
        actions.setPadding(dpToPx(32), 0, dpToPx(32), dpToPx(56));

        // Zero width with weight 1 makes both buttons share the row equally.
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
        // The two buttons differ only in label, colour, icon rotation and the ButtonAction they
        // carry.
        actions.addView(createActionButton("Reddet", "#E53935", 135.0f, new ButtonAction(this, 0)), btnLp);

        LinearLayout.LayoutParams answerLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
        actions.addView(createActionButton("Cevapla", "#1FAA59", 0.0f, new ButtonAction(this, 1)), answerLp);

        FrameLayout.LayoutParams actionsLp = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
        root.addView(actions, actionsLp);

        return root;
    }

    /**
     * The cast truncates, e.g. 76dp at density 2.625 gives 199.5, which becomes 199px.
     */
    public final int dpToPx(int dp) {
        Resources resources = this.getResources();
        return (int) ((float) dp * resources.getDisplayMetrics().density);
    }

    /**
     * A null intent, or a missing or blank name extra, leaves every field at a usable default, so
     * createLayout can always run afterwards.
     */
    public final void applyIntent(Intent intent) {

        if (intent == null) {
            this.callerName = "Bir oyuncu";
        } else {
            String name = intent.getStringExtra("shadowium_arayan");

            if (name == null || StringsKt.isBlank(name)) {
                name = null;
            }
            if (name == null) {
                this.callerName = "Bir oyuncu";
            } else {
                this.callerName = name;
            }
        }

        // getStringExtra gives null for a missing extra; this is turned into "", so callTag is
        // never null, which the length() calls in dismissNotification and onNewIntent rely on.
        this.callTag = intent == null ? "" : intent.getStringExtra("shadowium_arama_etiketi");
        if (this.callTag == null) {
            this.callTag = "";
        }

        String path = null;
        if (intent != null) {
            path = intent.getStringExtra("shadowium_bildirim_yolu");
        }
        // notificationPath may stay null, matching createIntent, which adds this extra only when a
        // path exists.
        this.notificationPath = path;

        // Without a valid end time the call rings for 30 seconds
        if (intent != null) {
            long endTime = intent.getLongExtra("shadowium_arama_bitis", 0L);
            // A missing extra reads as 0, so a call without an end time gets now + 30000ms, and so
            // does a negative value.
            if (!(endTime > 0)) {
                endTime = System.currentTimeMillis() + 30000L;
            }
            this.endTimeMillis = endTime;
        } else {
            this.endTimeMillis = System.currentTimeMillis() + 30000L;
        }
    }

    public static final class Companion {

        public static void runOnActivity(String etiket) {
            // instance is read once into a local, so a clear between the null check and the use
            // cannot cause a null dereference.
            final Activity activity = GelenAramaActivity.instance;
            if (activity == null) return;
            // Nothing runs when no screen is showing; otherwise the tag is handed to the screen's
            // UI thread.
            activity.runOnUiThread(new UiTask(2, etiket, activity));
        }

        /**
         * Writes the same extra keys that applyIntent reads; a null callTag is stored as null and
         * becomes "" on the reading side.
         */
        public static Intent createIntent(Context context, String callerName, String notificationPath, String callTag, long endTimeMillis) {
            Intent intent = new Intent(context, GelenAramaActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("shadowium_arayan", callerName);
            intent.putExtra("shadowium_arama_etiketi", callTag);
            intent.putExtra("shadowium_arama_bitis", endTimeMillis);
            if (notificationPath != null) {
                intent.putExtra("shadowium_bildirim_yolu", notificationPath);
            }
            return intent;
        }
    }

    @Override
    public final void onBackPressed() {
        // Pressing back dismisses the call, and it is reported as missed only when
        // dismissNotification reports that the call was still active.
        if (!this.finished) {
            if (this.dismissNotification()) {
                BildirimKanali.showMissedCallNotification(this, this.callerName, this.notificationPath, this.callTag);
            }
            this.endCall();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        H_2 detector = H_2.k;
        q_2.a(this, new I_2(0, 0, 2, detector), new I_2(0, 0, 2, detector));
        super.onCreate(savedInstanceState);
        // The extras must be read first, because the recently-ended check below needs callTag.
        this.applyIntent(this.getIntent());
        // A call that has already ended closes at once without becoming instance; setting finished
        // keeps onResume and onStop from acting on it.
        if (BildirimKanali.isRecentlyEnded(this.callTag)) {
            this.finished = true;
            this.finish();
            return;
        }
        instance = this;
        // From API 27 the lock-screen behaviour is requested through LockScreenApi; older versions
        // use the equivalent window flags.
        if (Build.VERSION.SDK_INT >= 27) {
            LockScreenApi.showWhenLocked(this);
            LockScreenApi.turnScreenOn(this);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // FLAG_KEEP_SCREEN_ON
        this.getWindow().addFlags(128);

        this.setContentView(createLayout());
        // Any earlier timeout is removed first, so only one is ever pending.
        this.handler.removeCallbacks(this.timeoutRunnable);
        // The delay is floored at zero, so an end time 5s in the past gives a delay of 0, and the
        // timeout runs on the next loop pass.
        this.handler.postDelayed(this.timeoutRunnable, RangesKt.coerceAtLeast(this.endTimeMillis - System.currentTimeMillis(), 0L));
    }

    @Override
    public final void onDestroy() {
        // The timeout is removed and the infinite animators are cancelled before the screen is
        // destroyed, so neither outlives it.
        this.handler.removeCallbacks(this.timeoutRunnable);
        for (ObjectAnimator a : this.animators) {
            a.cancel();
        }
        this.animators.clear();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new tag is checked before applyIntent overwrites the current fields.
        String etiket = intent.getStringExtra("shadowium_arama_etiketi");

        String tag = etiket == null ? "" : etiket;
        // An intent for an already-ended call does not replace the screen; the current screen
        // closes only if its own call has ended too.
        if (BildirimKanali.isRecentlyEnded(tag)) {
            if (BildirimKanali.isRecentlyEnded(this.callTag)) {
                this.endCall();
            }
            return;
        }
        // Saved because applyIntent overwrites them, and the missed-call notice for the replaced
        // call needs the old values.
        String oldTag = this.callTag;
        String oldName = this.callerName;
        String oldPath = this.notificationPath;
        this.applyIntent(intent);
        // Kept as the activity's intent, so a recreation (rotation) shows the new call.
        this.setIntent(intent);
        // A different call replaces the shown one: the old one counts as missed
        if (oldTag.length() > 0 && !oldTag.equals(this.callTag)) {
            new J_2(this).a(8902, oldTag);
            if (BildirimKanali.endCall(oldTag)) {
                BildirimKanali.showMissedCallNotification(this, oldName, oldPath, oldTag);
            }
        }

        // Rebuilds the views for the new caller; createLayout cancels the old rings, and the
        // timeout is rescheduled for the new end time.
        this.setContentView(createLayout());
        this.handler.removeCallbacks(this.timeoutRunnable);
        this.handler.postDelayed(this.timeoutRunnable, RangesKt.coerceAtLeast(this.endTimeMillis - System.currentTimeMillis(), 0L));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // While the screen is visible, and the screen is on and unlocked, a call record still in
        // mode "shadowium_arama_zil" has its notification reposted in mode
        // "shadowium_arama_ekran".
        if (!this.finished) {
            ConcurrentHashMap<String, BildirimKanali.AramaKaydi> map = BildirimKanali.aktifAramalar;
            String etiket = this.callTag;
            BildirimKanali.AramaKaydi kayit = map.get(etiket);

            if (kayit != null && kayit.mode.equals("shadowium_arama_zil") && BildirimKanali.isScreenOnUnlocked(this)) {
                Context application = this.getApplicationContext();
                BildirimKanali.showCallNotification(application, etiket, kayit, "shadowium_arama_ekran", true);
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Leaving the screen reposts the notification in mode "shadowium_arama_zil", but not when
        // the call is over, the activity is finishing or being recreated for a configuration
        // change, the device is not interactive, or no record exists or it is already in that
        // mode.
        if (this.finished) {
            return;
        }

        if (this.isFinishing()) {
            return;
        }

        if (this.isChangingConfigurations()) {
            return;
        }

        PowerManager powerManager = this.getSystemService(PowerManager.class);
        if (powerManager == null || !powerManager.isInteractive()) {
            return;
        }
        ConcurrentHashMap<String, BildirimKanali.AramaKaydi> map = BildirimKanali.aktifAramalar;
        String etiket = this.callTag;
        BildirimKanali.AramaKaydi kayit = map.get(etiket);
        if (kayit == null || kayit.mode.equals("shadowium_arama_zil")) {
            return;
        }
        Context application = this.getApplicationContext();
        BildirimKanali.showCallNotification(application, etiket, kayit, "shadowium_arama_zil", false);
    }
}
