/*
 * Builds a dialog describing a phone number and shows it only when there is something to show:
 * caller name and number, service region with carriers, number type, carrier and network type. The
 * constructor calls populateDialog, which inflates the layout and positions the window.
 * loadContactDetails then fills name, number and region from lookupCallerInfo, and a second lookup
 * by number fills the type and carrier rows. Rows without data are hidden, each row that gets text
 * sets hasContent, and the dialog appears only if at least one did; position must not be null.
 */
package com.dravilix.calldetailscreen.contactdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.searchphone.lookup.CallerInfoLookup;
import com.dravilix.calldetailscreen.util.CallerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CallerInfoDialog {
    public Dialog dialog;
    private Context context;
    /**
     * Static, so the offset passed to the latest instance is shared by every instance.
     */
    private static int dialogOffset;
    TextView serviceRegionTV, nameRegionTV, numberRegionTV, typeCarrierTV, networkInfoTV, networkTypeTV, typeText, regionText,
            networkInfoText, networkTypeText;
    String phoneNumber,name,position;
    List<CarrierInfo> carriers;
    boolean hasContent=false;

    /**
     * Everything is built and possibly shown inside the constructor; callers reach the Dialog
     * through the public field.
     */
    public CallerInfoDialog(Context context, String phoneNumber, String name, String position, int offset) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.position = position;
        this.dialogOffset = offset;
        populateDialog();
    }

    private void populateDialog() {
        dialog = new Dialog(context, R.style.DialogTheme);
        hasContent = false;
        Window window = dialog.getWindow();
        // Any position other than "center", ignoring case, pins the dialog to the top at 60 pixels
        // below the offset, so an offset of 100 gives y 160.
        if (position.equalsIgnoreCase("center")) {
            window.setGravity(Gravity.CENTER);
        } else {
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
            wlmp.y = dialogOffset + 60;
            dialog.getWindow().setAttributes(wlmp);
        }
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.picker_layout);
        dialog.setCancelable(true);
        regionText = (TextView) dialog.findViewById(R.id.regionText);
        typeText = (TextView) dialog.findViewById(R.id.typeText);
        networkInfoText = (TextView) dialog.findViewById(R.id.networkInfoText);
        networkTypeText = (TextView) dialog.findViewById(R.id.NetworkTypeText);
        serviceRegionTV = (TextView) dialog.findViewById(R.id.service_regionTV);
        typeCarrierTV = (TextView) dialog.findViewById(R.id.TypeCarrierTV);
        networkInfoTV = (TextView) dialog.findViewById(R.id.networkInfoTV);
        networkTypeTV = (TextView) dialog.findViewById(R.id.NetworkTypeTV);
        nameRegionTV = (TextView) dialog.findViewById(R.id.name_regionTV);
        numberRegionTV = (TextView) dialog.findViewById(R.id.number_regionTV);
        // Region rows are filled before the number lookup, so hasContent may already be true from
        // them.
        loadContactDetails();
        CallerInfo displayCallerInfo = CallerInfoLookup.lookupByNumber(phoneNumber, context);
        if (displayCallerInfo != null) {
            // The text "UNKNOWN" in any case counts as empty and hides the type row.
            if (displayCallerInfo.getNumber() != null && !displayCallerInfo.getNumber().trim().isEmpty() && !displayCallerInfo.getNumber().equalsIgnoreCase("UNKNOWN")) {
                typeCarrierTV.setText(displayCallerInfo.getNumber());
                hasContent=true;
            } else {
                typeCarrierTV.setVisibility(View.GONE);
                typeText.setVisibility(View.GONE);
            }
            if (displayCallerInfo.getCarrier() != null && !displayCallerInfo.getCarrier().trim().isEmpty()) {
                networkInfoTV.setText(displayCallerInfo.getCarrier());
                hasContent=true;
            } else {
                networkInfoTV.setVisibility(View.GONE);
                networkInfoText.setVisibility(View.GONE);
            }
            // Network type is derived from the carrier text: text containing "GSM" shows GSM,
            // otherwise text containing "CDMA" shows CDMA, otherwise both network type views are
            // hidden.
            if (displayCallerInfo.getCarrier() != null && !displayCallerInfo.getCarrier().trim().isEmpty()) {
                if (displayCallerInfo.getCarrier().contains("GSM")) {
                    networkTypeTV.setText("GSM");
                    hasContent=true;
                } else if (displayCallerInfo.getCarrier().contains("CDMA")) {
                    networkTypeTV.setText("CDMA");
                    hasContent=true;
                } else {
                    networkTypeTV.setVisibility(View.GONE);
                    networkTypeText.setVisibility(View.GONE);
                }
            } else {
                networkTypeTV.setVisibility(View.GONE);
                networkTypeText.setVisibility(View.GONE);
            }
        }
        // The name and number rows never set hasContent, so a dialog with only those filled is not
        // shown.
        if(hasContent) {
            dialog.show();
        }
    }

    private void showServiceRegion(CallerInfo displayCallerInfo) {
        // A circle of one character or less counts as absent and hides both region views.
        if (displayCallerInfo != null && displayCallerInfo.getCircle() != null && displayCallerInfo.getCircle().length() > 1) {
            carriers = displayCallerInfo.getPhoneTypes();
            if (carriers != null && carriers.size() > 0) {
                // With one carrier the text reads carrier(circle); with several it reads
                // circle(list), so carriers A and B with circle X give "X(A, B)".
                if (carriers.size() == 1) {
                    CarrierInfo carrier = carriers.get(0);
                    carriers = null;
                    serviceRegionTV.setText(carrier.getName()
                            + "(" + displayCallerInfo.getCircle() + ")");
                    hasContent=true;
                } else {
                    String carrierString = "";
                    for (int i = 0; i < carriers.size(); i++) {
                        CarrierInfo carrier = carriers.get(i);
                        carrierString = carrierString
                                + carrier.getName()
                                + (i == carriers.size() - 1 ? "" : ", ");
                    }
                    serviceRegionTV.setText(displayCallerInfo.getCircle() + "(" + carrierString + ")");
                    hasContent=true;
                }
            } else {
                // With a circle but no carriers, only the circle is shown.
                serviceRegionTV.setText(displayCallerInfo.getCircle());
                hasContent=true;
            }
        } else {
            serviceRegionTV.setVisibility(View.GONE);
            regionText.setVisibility(View.GONE);
        }
    }

    private void loadContactDetails() {
        // When this lookup returns null, nothing is filled or hidden here, and the name, number
        // and region views stay as the layout defines them.
        CallerInfo callerInfoResults = CallerInfoLookup.lookupCallerInfo(context,phoneNumber);
        if (callerInfoResults != null) {
            String circle = callerInfoResults.getCircle();
            String phoneRegion = callerInfoResults.getRegion();
            nameRegionTV.setText(callerInfoResults.getName());
            numberRegionTV.setText(callerInfoResults.getNumber());
            // Only when both circle and region are present is the region split on commas into one
            // CarrierInfo per part: "A,B" gives carriers A and B, and StringTokenizer drops empty
            // parts, so "A,,B" also gives two.
            if (circle != null && phoneRegion != null) {
                StringTokenizer tokenizer = new StringTokenizer(phoneRegion,",");
                if(tokenizer != null && tokenizer.countTokens() > 0) {
                    List<CarrierInfo> carriers = new ArrayList<CarrierInfo>();
                    while(tokenizer.hasMoreTokens()) {
                        CarrierInfo carrierInfo = new CarrierInfo();
                        carrierInfo.setName(tokenizer.nextToken());
                        carriers.add(carrierInfo);
                    }
                    callerInfoResults.setPhoneTypes(carriers);
                }
            }
            showServiceRegion(callerInfoResults);
        }
    }
}
