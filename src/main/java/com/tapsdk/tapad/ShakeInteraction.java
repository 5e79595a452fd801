/*
 * Adds a shake-to-act mode to an ad button. startInteraction reads the ad's button interaction
 * info. When shake is supported, it creates a controller bound to the Activity, plus an
 * accelerometer listener and a rotation detector configured from that info. decorateText then puts
 * a white shake icon in front of the button text and registers both detectors with the controller;
 * when shake is off, it unregisters them instead. startInteraction must run first, because it
 * alone sets interactionEnabled to true, and the controller it creates is what syncSensors and
 * stopInteraction act on.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;

public final class ShakeInteraction {
  public final Context context;
  public final InteractionCallback callback;
  
  // Shake interaction components
  public boolean interactionEnabled = false;
  /**
   * Created only when the context is an Activity; otherwise it stays null, and syncSensors and
   * stopInteraction then do nothing.
   */
  public ShakeController interactionController;
  public AccelerometerListener shakeSensor;
  public RotationDetector degreeTracker;
  
  // Shake icon drawables
  public Drawable greenDrawable;
  public Drawable whiteDrawable;
  
  /**
   * onProgress receives the number passed to the controller's onShakeTriggered, and onFinish fires
   * when sensor initialisation fails.
   */
  public interface InteractionCallback {
    void onProgress(int count);
    void onFinish();
  }
  
  public ShakeInteraction(
    Context context, 
    
    InteractionCallback callback
  ) {
    this.context = context;
    this.callback = callback;
    // Drawables load inside the constructor, so the context's resources must be usable at
    // construction time.
    initDrawables();
  }
  
  /**
   * Loads the green and white shake icon drawables
   */
  public final void initDrawables() {
    // Green-tinted shake icon
    try {
      greenDrawable = context.getResources().getDrawable(R.drawable.tapad_anim_new_shake);
    } catch (Throwable ignore) {
    }
    // Both icons are sized to a 20dp square before they are tinted.
    greenDrawable.setBounds(0, 0, DensityUtils.dpToPx(20.0F), DensityUtils.dpToPx(20.0F));
    greenDrawable.setTint(context.getResources().getColor(R.color.tapad_color_green));
    
    // White-tinted shake icon
    try {
      whiteDrawable = context.getResources().getDrawable(R.drawable.tapad_anim_new_shake);
    } catch (Throwable ignore) {
    }
    whiteDrawable.setBounds(0, 0, DensityUtils.dpToPx(20.0F), DensityUtils.dpToPx(20.0F));
    whiteDrawable.setTint(context.getResources().getColor(android.R.color.white));
  }
  
  /**
   * Decorate button text with the shake icon and register the sensors
   */
  public final void decorateText(TextView btnTv) {
    // With shake off, the sensors are unregistered and the button text is left unchanged.
    if (!interactionEnabled) {
      stopInteraction();
      return;
    }
    Drawable rightDrawable = whiteDrawable;
    // A zero-width space is prepended to carry the icon span.
    CharSequence charSequence = btnTv.getText().toString();
    CenteredImageSpan imageSpan = new CenteredImageSpan(rightDrawable, DensityUtils.dpToPx(4.0F));
    // The span covers only index 0, the zero-width character, so the icon is drawn before the text
    // and the visible words are unchanged. For example, "Download" becomes the zero-width
    // character followed by "Download", with the span on [0, 1).
    String sc = "\u200B" + charSequence;
    SpannableString spannableString = new SpannableString(sc);
    spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    btnTv.setText(spannableString);
    // Registration happens only after the icon is shown, and only while shake is still enabled.
    syncSensors();
  }
  
  /**
   * Prepare shake interaction from the ad's button interaction info
   */
  public final void startInteraction(AdInfo adinfo  ) {
    InteractionInfo interactionInfo = adinfo.btnInteractionInfo;
    // First determine if there are shake mode configurations
    interactionEnabled = TriggerStyleUtils.isShakeSupported(interactionInfo);
    if (!interactionEnabled) {
      return;
    }
    // The null checks keep the controller and detectors from the first call, so later calls
    // neither recreate them nor apply new settings.
    if (interactionController == null && context instanceof Activity) {
      interactionController = ShakeController.createController((Activity) context, new ShakeListener() {
        @Override
        public void onSensorInitFailed() {
          // Shake countdown ends
          interactionEnabled = false;
          if (callback != null) {
            callback.onFinish();
          }
        }
        
        @Override
        public void onShakeTriggered(int num) {
          // Shake countdown seconds
          if (callback != null) {
            callback.onProgress(num);
          }
        }
      }, adinfo);
    }
    if (shakeSensor == null) {
      // Shake configuration
      shakeSensor = new AccelerometerListener();
      boolean enable_x = interactionInfo.getBoolean("x_speed_enable");
      boolean enable_y = interactionInfo.getBoolean("y_speed_enable");
      boolean enable_z = interactionInfo.getBoolean("z_speed_enable");
      // Speed thresholds are read as ints, with 30 passed alongside each key, and are then widened
      // to float.
      float speed_x = interactionInfo.getInt(30, "x_speed");
      float speed_y = interactionInfo.getInt(30, "y_speed");
      float speed_z = interactionInfo.getInt(30, "z_speed");
      shakeSensor.enableX = enable_x;
      shakeSensor.enableY = enable_y;
      shakeSensor.enableZ = enable_z;
      // Speed thresholds are clamped to [5, 200]
      if (speed_x < 5.0F) {
        speed_x = 5.0F;
      } else if (speed_x > 200.0F) {
        speed_x = 200.0F;
      }
      shakeSensor.thresholdX = speed_x;
      if (speed_y < 5.0F) {
        speed_y = 5.0F;
      } else if (speed_y > 200.0F) {
        speed_y = 200.0F;
      }
      shakeSensor.thresholdY = speed_y;
      if (speed_z < 5.0F) {
        speed_z = 5.0F;
      } else if (speed_z > 200.0F) {
        speed_z = 200.0F;
      }
      shakeSensor.thresholdZ = speed_z;
      // The listener is reset only after all three thresholds and axis flags are set.
      shakeSensor.reset();
    }
    if (degreeTracker == null) {
      // Gyroscope configuration
      degreeTracker = new RotationDetector();
      boolean enable_x = interactionInfo.getBoolean("x_degree_enable");
      boolean enable_y = interactionInfo.getBoolean("y_degree_enable");
      boolean enable_z = interactionInfo.getBoolean("z_degree_enable");
      int degree_x = interactionInfo.getInt(120, "x_degree");
      int degree_y = interactionInfo.getInt(120, "y_degree");
      int degree_z = interactionInfo.getInt(120, "z_degree");
      // Unlike the speeds, the degree values are passed on without clamping.
      degreeTracker.configure(enable_x, enable_y, enable_z, degree_x, degree_y, degree_z);
    }
  }
  
  /**
   * Stop shake interaction
   */
  public final void stopInteraction() {
    if (interactionController != null) {
      // Exceptions from either call are swallowed; if the first call throws, the second is
      // skipped.
      try {
        interactionController.unregisterRotationVector();
        interactionController.unregisterAccelerometer();
      } catch (Exception ignore) {
      }
    }
  }
  
  /**
   * Register the shake and rotation detectors while interaction is enabled
   */
  public final void syncSensors() {
    // The detectors are created in startInteraction, which is also the only place in this class
    // that creates the controller.
    if (interactionController != null && interactionEnabled) {
      interactionController.register(shakeSensor);
      interactionController.register(degreeTracker);
    }
  }
}
