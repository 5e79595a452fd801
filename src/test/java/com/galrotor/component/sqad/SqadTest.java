/*
 * Checks Sqad's personalised-ads switch: it reads as on by default, turning it off is written to
 * the "sqad" preferences under "is_personalized", and the change listener hears about it. Setting
 * the same value twice yields only one notification, so the listener is expected to fire only on a
 * real change.
 */
package com.galrotor.component.sqad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqadTest {

    @Test
    public void personalisedAdsAreOnUntilSwitchedOffAndTheChangeIsStoredAndAnnounced() {
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> changes = new ArrayList<>();
        Sqad.setPersonalizedStateChangedListener(changes::add);

        assertTrue(Sqad.isPersonalizedEnabled(context));
        Sqad.setPersonalizedEnabled(context, false, true);
        // the same value again changes nothing
        Sqad.setPersonalizedEnabled(context, false, true);

        assertFalse(Sqad.isPersonalizedEnabled(context));
        // The default of true makes this assertion fail if the key was never written.
        assertFalse(context.getSharedPreferences("sqad", Context.MODE_PRIVATE).getBoolean("is_personalized", true));
        // A single entry proves the repeated call announced nothing.
        assertEquals("[false]", changes.toString());
    }
}
