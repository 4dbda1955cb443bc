/*
 * Builds one step of an order status row by inflating a layout with a label, a circle button and
 * left and right connector texts. It shows the setting's name, fills the circle when the setting
 * is enabled, and hides the connector on the outer side of the first and last steps.
 */
package com.lantania.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.model.Setting;

public class OrderStatusView extends LinearLayout {

    Setting status;
    Context context;
    int position;

    private TextView statusText;
    private TextView leftText;
    private TextView rightText;
    ImageButton placedButton;

    public OrderStatusView(Context context, final Setting status, int position) {
        super(context);
        this.status = status;
        this.context = context;
        // position must be stored before setup runs, because setup reads the field rather than a
        // parameter.
        this.position = position;

        setup(context, status);
    }

    public void setup(Context context, Setting status) {
        // attachToRoot true places the inflated views inside this LinearLayout so the findViewById
        // calls below find them; each setup call inflates another copy.
        LayoutInflater.from(context)
                .inflate(R.layout.adapter_order_status,this, true);        
        this.status = status;
        this.context = context;

        statusText = (TextView) findViewById(R.id.tvStatus);
        leftText = (TextView) findViewById(R.id.tvLeft);
        rightText = (TextView) findViewById(R.id.tvRight);
        placedButton = (ImageButton) findViewById(R.id.ibPlaced);

        // First step hides the left connector, last step (-1) hides the right one
        if(position == 0){
            leftText.setVisibility(View.INVISIBLE);
            rightText.setVisibility(View.VISIBLE);
        } else if(position == -1){
            rightText.setVisibility(View.INVISIBLE);
            leftText.setVisibility(View.VISIBLE);
        }else {
            rightText.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.VISIBLE);
        }
        statusText.setText(status.getName());

        if (status.isEnabled()) {
            placedButton.setImageResource(R.drawable.fill_circle);
        } else {
            placedButton.setImageResource(R.drawable.blank_circle);
        }
    }
}
