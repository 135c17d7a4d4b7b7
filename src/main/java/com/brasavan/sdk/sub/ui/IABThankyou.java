/*
 * Shows a thank-you screen after a subscription purchase; its views are looked up by name through
 * Boom, and tapping either the OK or close view finishes the activity.
 */
package com.brasavan.sdk.sub.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bralevex.boom.Boom;

public class IABThankyou extends Activity implements View.OnClickListener {
  @Override
  public void onClick(View v) {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Boom boom = Boom.bind(this, "zimba_iab_thankyou");
    boom.findViewById("zimba_ok_btn").setOnClickListener(this);
    boom.findViewById("zimba_dialog_close").setOnClickListener(this);
  }
}
