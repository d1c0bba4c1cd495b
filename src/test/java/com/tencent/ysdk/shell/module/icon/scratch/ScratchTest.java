package com.tencent.ysdk.shell.module.icon.scratch;

import static org.robolectric.Shadows.shadowOf;
import android.animation.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void anim() {
        View v = new View(RuntimeEnvironment.getApplication());
        TimeAnimator ta = new TimeAnimator();
        ta.setTimeListener((an, total, dt) -> System.out.println("DBG time total=" + total + " dt=" + dt + " clock=" + SystemClock.uptimeMillis() + " scale=" + ValueAnimator.getDurationScale()));
        ta.start();
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        ta.end();
        System.out.println("DBG paused " + org.robolectric.shadows.ShadowChoreographer.isPaused() + " delay " + org.robolectric.shadows.ShadowChoreographer.getFrameDelay() + " interval " + org.robolectric.shadows.ShadowChoreographer.getFrameInterval());
        ValueAnimator a = ValueAnimator.ofInt(0, 100).setDuration(300);
        a.start();
        for (int i = 0; i < 5; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); System.out.println("DBG single " + a.getAnimatedValue() + " t=" + SystemClock.uptimeMillis()); }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AnimatorSet s = new AnimatorSet();
        s.playSequentially(ObjectAnimator.ofFloat(v, View.ALPHA, 0, 1).setDuration(300), ValueAnimator.ofInt(0, 1).setDuration(3000));
        s.start();
        for (int i = 0; i < 5; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); System.out.println("DBG set " + v.getAlpha() + " running " + s.isRunning()); }
        s = new AnimatorSet();
        s.playTogether(ObjectAnimator.ofFloat(v, View.ALPHA, 0, 1));
        s.setDuration(300);
        s.start();
        for (int i = 0; i < 5; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); System.out.println("DBG set2 " + v.getAlpha() + " running " + s.isRunning()); }
    }
}
