/*
 * Provides a dialog preference that lets the user enter two names, loads both from the "name1" and
 * "name2" shared preferences when the dialog view is built, and writes them back when the dialog
 * is confirmed. The two EditText fields are created in onCreateDialogView and then read by
 * onDialogClosed and onSetInitialValue, so the dialog view must exist before either of those uses
 * them.
 */
package com.brineria.wallpaper.tree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class TextPreference extends DialogPreference {
    private static final String androidns =
            "http://schemas.android.com/apk/res/android";
    private Context mContext;
    private EditText name1;
    private EditText name2;
    private String mDialogMessage, mSuffix;
    private TextView name1Text;
    private TextView name2Text;
    private TextView mSplashText, mValueText;
    private int mValue = 0, mDefault, mMax;
    private SeekBar mSeekBar;

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The preference stores no single value under its own key; the names are written under the
        // fixed keys "name1" and "name2" in onDialogClosed.
        setPersistent(false);

        mDialogMessage = attrs.getAttributeValue(androidns,
                "dialogMessage");
        // Both attributes are read from the Android namespace and come back null when the XML
        // omits them.
        mSuffix = attrs.getAttributeValue(androidns, "text");
    }

    @Override
    protected View onCreateDialogView() {
        ScrollView sv = new ScrollView(mContext);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6, 6, 6, 6);
        name1 = new EditText(mContext);
        name2 = new EditText(mContext);
        name1.setHint("Your name.");
        name2.setHint("Name of someone you love.");
        name1Text = new TextView(mContext);
        name1Text.setText("Name 1");
        name2Text = new TextView(mContext);
        name2Text.setText("Name 2");
        layout.addView(name1Text);
        layout.addView(name1);
        layout.addView(name2Text);
        layout.addView(name2);
        // Reads from the same preference store that onDialogClosed later writes to, so reopening
        // the dialog shows the last saved names, or empty fields if none were ever saved.
        SharedPreferences pref = getSharedPreferences();

        name1.setText(pref.getString("name1",""));
        name2.setText(pref.getString("name2",""));
        sv.addView(layout);

        return sv;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Cancelling or dismissing the dialog leaves both stored names unchanged.
        if (positiveResult) {
            SharedPreferences.Editor e = this.getEditor();
            e.putString("name1",name1.getText().toString());
            e.putString("name2",name2.getText().toString());
            // commit writes synchronously, so the toast appears only after both names are stored.
            e.commit();
            Toast.makeText(mContext, "Names set.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        if (restore) {
            // The persisted string is split on the literal '|'; with the default "NONE|NONE|NONE"
            // the result is three "NONE" fields, so name2 keeps its current text.
            String[] info = this.getPersistedString("NONE|NONE|NONE").split("\\|");
            // name1 is always set to this fixed text, whatever the persisted string holds.
            name1.setText("BLORG!");
            if(info.length > 1 && !info[1].equalsIgnoreCase("NONE"))
                name2.setText(info[1]);
        }
    }

}
