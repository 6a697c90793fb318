/*
 * Lets the user set one widget's list type and transparency. It loads the stored settings and
 * shows them in a spinner and a seek bar. On OK it saves them, rebuilds the widget's frame, asks
 * the list to reload its data and returns RESULT_OK with the widget id. The spinner position is
 * the list type minus 1, and the seek bar shows 100 minus the stored transparency; both are
 * converted back on save.
 */
package ro.ixvibex.mobile.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WidgetSettingsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set cancelled in case we don't save anything
		setResult(RESULT_CANCELED);
		// obtain the widget id
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

		final WidgetSettings widgetSettings = WidgetHelper.getWidgetSettings(this,
				appWidgetId);

		setContentView(R.layout.widget_settings);

		Spinner widgetListTypeSpinner = findViewById(R.id.widgetListTypeSpinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.widget_list_types, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		widgetListTypeSpinner.setAdapter(adapter);
		// LIST_ constants start at 1, so LIST_CINEMA maps to position 0; this relies on the
		// spinner array following the constants' order.
		widgetListTypeSpinner.setSelection(widgetSettings.listType - 1);

		final TextView widgetTransparencyLabel = findViewById(R.id.widgetTransparencyLabel);
		final SeekBar seekBar = findViewById(R.id.widgetTransparencySeekBar);
		// For example, the default transparency of 80 shows as 20.
		seekBar.setProgress(100 - widgetSettings.transparency);
		final SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				widgetTransparencyLabel.setText(getString(
						R.string.widget_settings_transparency_label,
						String.valueOf(progress)));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		// Called once by hand so the label shows the starting value before the user moves the bar.
		sbChangeListener.onProgressChanged(seekBar, seekBar.getProgress(), false);
		seekBar.setOnSeekBarChangeListener(sbChangeListener);

		Button okButton = findViewById(R.id.okButton);
		okButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				widgetSettings.listType = widgetListTypeSpinner
						.getSelectedItemPosition() + 1;
				widgetSettings.transparency = 100 - seekBar.getProgress();
				WidgetHelper.setWidgetSettings(WidgetSettingsActivity.this, appWidgetId, widgetSettings);

				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(WidgetSettingsActivity.this);
				// Uses the in-memory settings just saved rather than reading the preferences
				// again.
				appWidgetManager.updateAppWidget(appWidgetId, WidgetHelper
						.getWidgetListView(WidgetSettingsActivity.this, appWidgetId,
								widgetSettings));
				// Updating the frame alone does not refresh the list rows; this call makes the
				// adapter reload them for the new list type.
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,
						R.id.widgetListView);
				// done, set the results for the caller, i.e. the home screen
				Intent resultValue = new Intent().setPackage(getPackageName());
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);
				setResult(RESULT_OK, resultValue);
				finish();
			}
		});
	}
}
