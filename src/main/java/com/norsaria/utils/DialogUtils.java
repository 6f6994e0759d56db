package com.norsaria.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * The <code>DialogUtils</code> class is a helper class that is used by the
 * norsaria engine to show alerts and dialogs to the user.
 * 
 */
public class DialogUtils {

	/**
	 * Set just before this class changes the check-all box itself, so the box listener skips its
	 * select-all loop once. Being static, it is shared by every multi-choice dialog this class
	 * shows.
	 */
	private static boolean boxWasCheckedProgrammatically=false;
	
	/**
	 * Handy method to build and show a simple, non-cancelable alert dialog to
	 * the user. A <code>null</code> title, message or button title hides the
	 * corresponding item.
	 * 
	 * @param context
	 *            The context in which the dialog will be displayed.
	 * @param title
	 *            The dialog title.
	 * @param message
	 *            The dialog message.
	 * @param positiveButtonTitle
	 *            The positive button title.
	 * @param positiveListener
	 *            A listener to handle the positive button when it is hit by
	 *            the user.
	 * @param negativeButtonTitle
	 *            The negative button title.
	 * @param negativeListener
	 *            A listener to handle the negative button when it is hit by
	 *            the user.
	 */
	public static final void showDialog(Context context, String title,
			String message, String positiveButtonTitle, DialogInterface.OnClickListener positiveListener,
			String negativeButtonTitle, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder alertDialogBuilder = null;
		// From API 21 the Material light alert theme is applied explicitly. Older versions get the
		// builder's default theme.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			alertDialogBuilder = new AlertDialog.Builder(
					context,
					android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(
					context);
		}
		if (title != null) {
			alertDialogBuilder.setTitle(title);
		}
		if (message != null) {
			alertDialogBuilder.setMessage(message);
		}
		// A button with a null listener is still shown and still dismisses the dialog when hit.
		if (positiveButtonTitle != null) {
			alertDialogBuilder.setPositiveButton(positiveButtonTitle,
					positiveListener);
		}
		if (negativeButtonTitle != null) {
			alertDialogBuilder.setNegativeButton(negativeButtonTitle,
					negativeListener);
		}
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Back and outside taps will not dismiss the dialog. If both button titles are null, the
		// user has no way to close it.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Interface that should be used by any positive or negative click listener
	 * when defining a multi-choice dialog. It replaces the standard Android
	 * {@link DialogInterface.OnClickListener} so that the identifiers of the
	 * selected items can be passed to the callback.
	 * 
	 */
	public interface OnMultiChoiceClickListener {

		/**
		 * This method will be invoked when the user hits one of the buttons of
		 * the choices dialog. The <code>id</code> argument contains the unique
		 * ids of the selected items. The nature of the ids fully depends on the
		 * caller.
		 * 
		 * The <code>dialog</code> argument is there for convenience only.
		 * 
		 * @param dialog
		 *            The <code>DialogInterface</code> displaying the choices to
		 *            users.
		 * @param which
		 *            One of {@link DialogInterface#BUTTON_POSITIVE},
		 *            {@link DialogInterface#BUTTON_NEGATIVE}.
		 * @param id
		 *            The unique identifiers of the selected options by the user
		 *            as strings, <code>null</code> for the negative button.
		 */
		public void onClick(DialogInterface dialog, int which, ArrayList<String> id);
	}

	/**
	 * Helper class used to group together an identifier and a title, so that
	 * a multi-choice dialog can display the title and return the identifier
	 * when the corresponding option is picked.
	 * 
	 */
	public static class MultiChoiceItem {

		/**
		 * The unique ID for this item.
		 */
		private String id;

		/**
		 * The text to display for this item.
		 */
		private String title;

		/**
		 * Builds a new item with the given parameters.
		 * 
		 * @param id
		 *            The unique identifier of the item.
		 * @param title
		 *            The text to display to the user in the options list for
		 *            this item.
		 */
		public MultiChoiceItem(String id, String title) {
			super();
			this.id = id;
			this.title = title;
		}

		/**
		 * Allows to retrieve the unique identifier of this item.
		 * 
		 * @return A string representing the unique identifier of this item.
		 */
		public String getId() {
			return id;
		}

		/**
		 * Defines the identifier of this item.
		 * 
		 * @param id
		 *            The identifier of this item.
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * The display title of this item on the corresponding options list.
		 * 
		 * @return A string to represent this item.
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * Defines a new title for this item.
		 * 
		 * @param title
		 *            The text to represent this item.
		 */
		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * A simple method to display a multi-choice dialog to the user. The main
	 * difference with the standard Android method to achieve this is to ease
	 * the retrieval of results when the user pressed the positive button of the
	 * dialog: the listener receives a list of strings corresponding to the
	 * identifiers of the checked options.
	 * <p>
	 * The listeners handling positive and negative inputs are
	 * {@link OnMultiChoiceClickListener} instances instead of the standard
	 * Android ones, since a list of strings has to be returned to the caller.
	 * </p>
	 * <p>
	 * An optional "check all" box is displayed above the options.
	 * </p>
	 * 
	 * 
	 * @param activity
	 *            The activity in which the dialog will be displayed.
	 * @param title
	 *            The title of the dialog to display.
	 * @param itemsList
	 *            The list of options to display in the order they should be
	 *            displayed. Note that the identifiers of each item are the
	 *            strings that will be returned in the callback when the
	 *            user hits the positive button and those options are
	 *            selected/checked.
	 * @param checkAllText
	 *            The text of the "check all" box, <code>null</code> to hide it.
	 * @param positiveButton
	 *            The text to display for the positive button.
	 * @param positiveButtonListener
	 *            A listener to be called when the user hit the positive button
	 *            to return the result to the caller.
	 * @param negativeButton
	 *            The text to display for the negative button.
	 * @param negativeButtonListener
	 *            A listener to be called when the user hit the negative button
	 *            to cancel the operation. It receives <code>null</code> as the
	 *            list of identifiers.
	 */
	@SuppressLint("InflateParams")
	public static final void showMultiChoiceDialog(final Activity activity, String title,
			final ArrayList<MultiChoiceItem> itemsList, String checkAllText, String positiveButton,
			final OnMultiChoiceClickListener positiveButtonListener, String negativeButton,
			final OnMultiChoiceClickListener negativeButtonListener) {
	
		// Cleared on entry so a value left over from an earlier dialog cannot make the first user
		// tap on check-all be ignored.
		boxWasCheckedProgrammatically=false;
		
		// Titles keep the list order, so the index the dialog reports maps straight back to the
		// same position in itemsList.
		CharSequence[] items = new CharSequence[itemsList.size()];
		int i = 0;
		for (MultiChoiceItem item : itemsList) {
			items[i] = item.getTitle();
			i++;
		}
		// Ids of the ticked items, in the order they were ticked rather than list order. The
		// positive listener receives this same list object.
		final ArrayList<String> selectedItems = new ArrayList<String>();
		// Inflated without a parent because setView attaches it to the dialog. This is why the
		// lint warning is suppressed.
		View view = activity.getLayoutInflater().inflate(R.layout.multichoices_dialog_title, null);
		// The layout must contain a CheckBox with this id, or the cast or the later calls fail.
		final CheckBox checkAll = (CheckBox) view.findViewById(R.id.check_all);
		if (checkAllText != null) {
			checkAll.setText(checkAllText);
		} else {
			// A hidden box still exists and keeps its listener, so the code below needs no null
			// checks.
			checkAll.setVisibility(View.GONE);
		}
		
        final AlertDialog alertDialog;
		// Both branches build the same dialog and differ only in the theme. Keep their item
		// listeners identical. A null checked-items array starts every row unticked, matching the
		// empty selectedItems.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			alertDialog = new AlertDialog.Builder(
					activity,
					android.R.style.Theme_Material_Light_Dialog_Alert)
					.setTitle(title)
					.setView(view)
					.setMultiChoiceItems(items, null,
							new DialogInterface.OnMultiChoiceClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int indexSelected, boolean isChecked) {
									if (isChecked) {
										// Ids are expected to be unique. remove drops only the
										// first match, and the check-all test compares counts.
										selectedItems.add(itemsList
												.get(indexSelected).getId());
									} else if (selectedItems
											.contains(itemsList.get(indexSelected)
													.getId())) {
										selectedItems.remove(itemsList
												.get(indexSelected).getId());
									}
									// Ticking the last item ticks check-all. Any other change
									// while it is ticked means an item was unticked, so it is
									// cleared. The flag is set only when the state really changes,
									// so the box listener fires exactly once and resets it.
									if (selectedItems.size() == itemsList.size()	&& !checkAll.isChecked()) {
										boxWasCheckedProgrammatically = true;
										checkAll.setChecked(true);
									} else if (checkAll.isChecked()) {
										boxWasCheckedProgrammatically = true;
										checkAll.setChecked(false);
									}
								}
							})
					.setPositiveButton(positiveButton,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (positiveButtonListener != null) {
										// The live list is passed, not a copy.
										positiveButtonListener.onClick(dialog, which,
												selectedItems);
									}
								}
							})
					.setNegativeButton(negativeButton,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (negativeButtonListener != null) {
										// The negative callback always gets null instead of a
										// list.
										negativeButtonListener.onClick(dialog, which, null);
									}
								}
							}).create();

		} else {
			alertDialog = new AlertDialog.Builder(activity).setTitle(title)
					.setView(view)
					.setMultiChoiceItems(items, null,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int indexSelected, boolean isChecked) {
									if (isChecked) {
										selectedItems.add(itemsList
												.get(indexSelected).getId());
									} else if (selectedItems
											.contains(itemsList.get(indexSelected)
													.getId())) {
										selectedItems.remove(itemsList
												.get(indexSelected).getId());
									}
									if (selectedItems.size() == itemsList.size() && !checkAll.isChecked()) {
										boxWasCheckedProgrammatically = true;
										checkAll.setChecked(true);
									} else if (checkAll.isChecked()) {
										boxWasCheckedProgrammatically = true;
										checkAll.setChecked(false);
									}
								}
							})
					.setPositiveButton(positiveButton,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (positiveButtonListener != null) {
										positiveButtonListener.onClick(dialog, which,
												selectedItems);
									}
								}
							})
					.setNegativeButton(negativeButton,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (negativeButtonListener != null) {
										negativeButtonListener.onClick(dialog, which, null);
									}
								}
							}).create();
			

		}

		 // when we press check all
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a user tap reaches here. setItemChecked ticks the rows directly, so
				// selectedItems is kept in step in this loop as well.
				if(!boxWasCheckedProgrammatically){
					for(int i=0;i<itemsList.size();i++){
						// check or uncheck all list in dialog
						alertDialog.getListView().setItemChecked(i, isChecked);
						// add or remove for selectedItems arraylist
						if(isChecked && !selectedItems.contains(itemsList.get(i).getId())){
							selectedItems.add(itemsList.get(i).getId());
						} else if(!isChecked && selectedItems.contains(itemsList.get(i).getId())){
							selectedItems.remove(itemsList.get(i).getId());
						}
					}
				}
				// Reset after every change, including user taps, so the flag covers a single
				// callback.
				boxWasCheckedProgrammatically=false;
			}
		});
		// Shown only after the check-all listener is set. That listener needs the created dialog
		// for getListView.
		alertDialog.show();
	}
}
