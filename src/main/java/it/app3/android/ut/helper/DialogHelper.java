/*
 * Builds common dialogs (alert, text input, choice list, date picker, web page, progress bar and
 * adapter-backed list) on the caller's thread, and hands each show call to UiThread.run. Results
 * reach the caller through the listener interfaces at the end of the file. The two progress
 * variants return their dialog so the caller can update and dismiss it later.
 */
package it.app3.android.ut.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;

import it.app3.android.ut.R;
import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.AbstractModel;
import it.app3.android.ut.adapter.SimpleDtoAdapter;

import java.util.Calendar;
import java.util.Date;

public class DialogHelper {

	public static void showDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
		// The title is the app name and there is a single OK button; the listener receives that
		// button's click.
		showDialog(activity, activity.getString(R.string.app_name), message, activity.getString(R.string.ok), null, listener);
	}

	public static void showDialog(Activity activity, String message, String ok, String cancel, DialogInterface.OnClickListener listener) {
		showDialog(activity, activity.getString(R.string.app_name), message, ok, cancel, listener);
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument. Because the
	 * dialog is not cancelable, pressing a button is the only way to close it. A null cancel label
	 * leaves out the negative button.
	 */
	public static void showDialog(Activity activity, String title, String message, String ok, String cancel, DialogInterface.OnClickListener listener) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(ok, listener);
		if (cancel != null)
			builder.setNegativeButton(cancel, listener);

		UiThread.run(activity, new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
	}

	public static void showInputDialog(Activity activity, String title, String message, final String initValue, String hint, String ok,
			String cancel, final OnInputListener listener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle(title);
		alert.setMessage(message);

		// Set an EditText view to get user input
		final EditText input = new EditText(activity);
		if (hint != null)
			input.setHint(hint);
		if (initValue != null)
			input.setText(initValue);
		alert.setView(input);

		// The field's text is read only when OK is pressed. Cancel just closes the dialog and
		// never calls the listener.
		alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				listener.onInput(value);
			}
		});

		alert.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		UiThread.run(activity, new Runnable() {
			@Override
			public void run() {
				alert.show();
			}
		});

	}

	public static void showChooseDialog(Activity activity, String title, final String[] items, final OnChooseListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped row, so the listener gets both the label and
				// its position.
				listener.onSelect(items[which], which);
			}
		});
		UiThread.run(activity, new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
	}

	/**
	 * A null date opens the picker on today.
	 */
	public static void showDateDialog(final Activity activity, Date date, OnDateListener dateListener) {
		Date d = null;
		if (date != null)
			d = date;
		else
			d = new Date();

		Calendar c = Calendar.getInstance();
		c.setTime(d);

		// Calendar months are zero-based, and the picker takes them the same way, so the month
		// passes through without any offset.
		showDateDialog(activity, dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public static void showDateDialog(final Activity activity, OnDateExpandedListener dateListener) {
		Date d = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(d);

		showDateDialog(activity, dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public static void showDateDialog(final Activity activity, final OnDateListener dateListener, int year, int month, int day) {

		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			// The result is built on a Calendar set to the current moment, so the returned Date
			// keeps the current time of day. Only the year, month and day come from the picker.
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, day);
				dateListener.onDate(c.getTime());
			}
		};

		final DatePickerDialog dialog = new DatePickerDialog(activity, dateSetListener, year, month, day);

		UiThread.run(activity, new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	public static void showDateDialog(final Activity activity, final OnDateExpandedListener dateListener, int year, int month, int day) {

		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Passes the picker's values unchanged, with the month zero-based, so January is
				// 0.
				dateListener.onDate(year, month, day);
			}
		};

		final DatePickerDialog dialog = new DatePickerDialog(activity, dateSetListener, year, month, day);

		UiThread.run(activity, new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	public static void showWebDialog(Activity activity, String title, final String url, String ok, String cancel, DialogInterface.OnClickListener listener) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setCancelable(false);
		final WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		builder.setView(webView);
		builder.setPositiveButton(ok, listener);
		if (cancel != null)
			builder.setNegativeButton(cancel, listener);

		UiThread.run(activity, new Runnable() {
			@Override
			public void run() {
				// The URL is loaded in the same UI-thread task, right after the dialog is shown.
				builder.create().show();
				webView.loadUrl(url);
			}
		});
	}

	public static Dialog showProgressDialog(Activity activity, String message) {
		final ProgressDialog progress = new ProgressDialog(activity);
		progress.setMessage(message);
		progress.setCancelable(false);

		UiThread.run(activity, new Runnable() {
			@Override
			public void run() {
				progress.show();
			}
		});

		// The dialog is returned at once, possibly before it is shown, so the caller can dismiss
		// it later. The user cannot cancel it.
		return progress;
	}

	public static ProgressDialog showPercentDialog(Activity activity, String message, String negButton, final DialogInterface.OnClickListener negativeListener) {
		final ProgressDialog progress = new ProgressDialog(activity);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage(message);
		// The bar runs from 0 to 100, and the caller advances it with setProgress on the returned
		// dialog. The only button sits in the neutral slot and calls negativeListener.
		progress.setMax(100);
		progress.setProgress(0);
		progress.setCancelable(false);

		progress.setButton(ProgressDialog.BUTTON_NEUTRAL, negButton, negativeListener);

		UiThread.run(activity, new Runnable() {
			@Override
			public void run() {
				progress.show();
			}
		});

		return progress;
	}

	public static <T extends AbstractModel> void showListDialog(final Activity activity, String titolo, final SimpleDtoAdapter<?, ?> adapter,
			final OnListItemSelectedListener<T> listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Unlike the alert dialogs, this list can be cancelled without a selection, and then the
		// listener is not called.
		builder.setCancelable(true);
		builder.setTitle(titolo);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the adapter, and the item is cast without a check to a wrapper of
				// T, so the adapter must hold wrappers of T's models.
				listener.onSelected((AbstractDto<T>) adapter.getItem(which));
			}
		});
		UiThread.run(activity, new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
	}

	public interface OnChooseListener {
		void onSelect(String item, int which);
	}

	public interface OnListItemSelectedListener<T extends AbstractModel> {
		void onSelected(AbstractDto<T> item);
	}

	public interface OnDateListener {
		void onDate(Date date);
	}

	public interface OnDateExpandedListener {
		void onDate(int year, int month, int day);
	}

	public interface OnInputListener {
		void onInput(String value);
	}

}
