/*
 * A menu fragment that drives a WhiteBoardView taken from the host activity. It picks pen and
 * background colors or preset backgrounds, clears or undoes strokes, toggles local and remote
 * layers, loads a gallery image as background and saves the board as PNG. onClick routes clicks
 * through one if/else chain, and a trailing loop handles background color buttons. Most board
 * changes end with callback.onAction(). The button id arrays from onCreate are index-aligned with
 * colorValues, so onCreateView and onClick rely on onCreate having run. Picker results come back
 * through ColorPickedListener, which writes the package-visible color fields.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevo.beam.views.ColorPickerDialog;
import com.meldevo.beam.views.LockableScrollView;
import com.meldevo.beam.views.WhiteBoardView;
import com.meldevo.portal.controllers.PortalFailureException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.tool.ImageDiskLoader;
import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import java.io.ByteArrayOutputStream;

public class WhiteboardMenuFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private static final String TAG = WhiteboardMenuFragment.class.getSimpleName();
	/**
	 * Looked up in the activity's layout, not this fragment's, during onCreateView. It is
	 * package-visible because ColorPickedListener also applies colors to it.
	 */
	WhiteBoardView whiteBoard;

	/**
	 * Static, so it is shared by every instance. loadScaledBitmap overwrites it with the PNG bytes
	 * of the last background image it loaded.
	 */
	public static byte[] mImagebyte = null;

	/**
	 * Must be set through setCallback before any click or gallery result that calls
	 * notifyCallback.
	 */
	private WhiteboardCallback callback;
	private LockableScrollView optionsScroll;

	private int[] presetButtonIds;
	/**
	 * Color resource ids, index-aligned with colorButtonIds and with positions 1 to 8 of
	 * bgColorButtonIds.
	 */
	private int[] colorValues;
	private int[] colorButtonIds;
	private int[] bgColorButtonIds;

	private int brushSize;
	/**
	 * Filled by BrushLayoutListener once the preview view has a size; updateBrushPreview draws it,
	 * so it must be set before any preview is drawn.
	 */
	Bitmap brushBackground;

	/**
	 * Layer indices handed to WhiteBoardView.setLayerVisible for the local and remote checkboxes.
	 */
	private final int myLayer = 0;
	private final int remoteLayer = 1;


	/**
	 * Last pen and background colors applied, written by applyColor and ColorPickedListener.
	 */
	int penColor = 999999;
	int bgColor = 999999;
	/**
	 * Tells showColorPicker which preference key to load and tells ColorPickedListener where to
	 * apply the chosen color.
	 */
	boolean pickingBgColor = false;
    /**
     * Color.WHITE is 0xFFFFFFFF, which as an int equals -1. The preset handlers treat -1 as no
     * chosen color, so until a pen color button is pressed, and also after white itself is picked,
     * presets use their own default color.
     */
    private int selectedColor = Color.WHITE;

	/**
	 * The arguments bundle may carry WhiteBoardInteractiveActivity.INTERACTIVE_FLAG, which
	 * onCreateView reads to show the layer and save options.
	 */
	public static WhiteboardMenuFragment newInstance(Bundle args) {
		WhiteboardMenuFragment fragment = new WhiteboardMenuFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static WhiteboardMenuFragment newInstance() {
		return new WhiteboardMenuFragment();
	}

	public void setCallback(WhiteboardCallback whiteboardCallback) {
		this.callback = whiteboardCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presetButtonIds = new int[] { R.id.WB_PRESET_BLUEPRINT, R.id.WB_PRESET_BLACKBOARD, R.id.WB_PRESET_WHITEBOARD_GRID,
				R.id.WB_PRESET_ART_CANVAS, R.id.WB_PRESET_YELLO_PAGE };

		colorValues = new int[] { R.color.draw_color_red, R.color.draw_color_pink, R.color.draw_color_purple,
				R.color.draw_color_blue, R.color.draw_color_blue_green, R.color.draw_color_green,
				R.color.draw_color_yellow, R.color.draw_color_orange, R.color.draw_color_red_orange };

		// The last entry is the custom picker button, which has no matching colorValues entry.
		colorButtonIds = new int[] { R.id.WB_RED_COLOR, R.id.WB_PINK_COLOR, R.id.WB_PURPLE_COLOR, R.id.WB_BLUE_COLOR,
				R.id.WB_BLUE_GREEN_COLOR, R.id.WB_GREEN_COLOR, R.id.WB_YELLOW_COLOR, R.id.WB_ORANGE_COLOR,
				R.id.WB_RED_ORANGE_COLOR, R.id.WB_PICK_COLOR };

		// Entry 0 is the change image button and the last is the custom picker. Only indices 1 to
		// 8 are color swatches, each using colorValues at the same index.
		bgColorButtonIds = new int[] { R.id.WB_change_bg_image, R.id.WB_PINK_COLOR_BG, R.id.WB_PURPLE_COLOR_BG,
				R.id.WB_BLUE_COLOR_BG, R.id.WB_BLUE_GREEN_COLOR_BG, R.id.WB_GREEN_COLOR_BG, R.id.WB_YELLOW_COLOR_BG,
				R.id.WB_ORANGE_COLOR_BG, R.id.WB_RED_ORANGE_COLOR_BG, R.id.WB_PICK_COLOR_BG };
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.whiteboard_menu, container, false);

		// Color buttons
		for (int i = 0; i < colorButtonIds.length; i++) {
			ImageButton button = (ImageButton) view.findViewById(colorButtonIds[i]);
			button.setOnClickListener(this);
			if (i != colorButtonIds.length - 1) {// the color picker button
													// must have the default
													// color
				int color = getResources().getColor(colorValues[i]);
				// mutate() gives each button its own drawable state, so tinting one button doesn't
				// tint every button sharing the cached color_bnt drawable.
				Drawable colorBtn = getResources().getDrawable(R.drawable.color_bnt).mutate();
				// SRC mode replaces the drawable's pixels with the swatch color, turning the
				// shared button shape into a solid color chip.
				colorBtn.setColorFilter(color, PorterDuff.Mode.SRC);
				button.setImageDrawable(colorBtn);
			}
		}

		// BG colors
		for (int i = 0; i < bgColorButtonIds.length; i++) {
			ImageButton button = (ImageButton) view.findViewById(bgColorButtonIds[i]);
			button.setOnClickListener(this);
			if (i != 0 && i != bgColorButtonIds.length - 1) {
				// the color picker button must have the default color
				// the first button is a change image button so it does not
				// need any color
				int color = getResources().getColor(colorValues[i]);
				Drawable colorBtn = getResources().getDrawable(R.drawable.color_bnt).mutate();
				colorBtn.setColorFilter(color, PorterDuff.Mode.SRC);
				button.setImageDrawable(colorBtn);
			}
		}

		for (int preset : presetButtonIds) {
			view.findViewById(preset).setOnClickListener(this);
		}

		view.findViewById(R.id.extend_btn).setOnClickListener(this);

		view.findViewById(R.id.WB_Clear).setOnClickListener(this);
		view.findViewById(R.id.WB_change_bg_image).setOnClickListener(this);
		view.findViewById(R.id.WB_Clear_bg).setOnClickListener(this);
		view.findViewById(R.id.WB_Clear_draw).setOnClickListener(this);
		view.findViewById(R.id.WB_Undo_draw).setOnClickListener(this);

		SeekBar seekbarBrush = (SeekBar) view.findViewById(R.id.whiteboard_seekBar_brush_size);
		seekbarBrush.setOnSeekBarChangeListener(this);
		// The board view must already exist in the activity's layout when this fragment's view is
		// created.
		whiteBoard = (WhiteBoardView) getActivity().findViewById(R.id.whiteboard);
		brushSize = whiteBoard.getStrokeWidth();
		// The seek bar starts at the board's current stroke width. onProgressChanged returns early
		// while getView() is still null, so no preview is drawn before brushBackground exists.
		seekbarBrush.setProgress(brushSize);
		View brushView = view.findViewById(R.id.WB_size_brush_overview);

		ViewTreeObserver vto = brushView.getViewTreeObserver();
		Bitmap brushBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wb_brush_bg);
		// Preview drawing is deferred to BrushLayoutListener because the preview view has no size
		// until layout.
		vto.addOnGlobalLayoutListener(new BrushLayoutListener(this, brushView, brushBackgroundBitmap, view));

		// interatif on or off exemple
		if (getArguments() != null && getArguments().getBoolean(WhiteBoardInteractiveActivity.INTERACTIVE_FLAG)) {
			view.findViewById(R.id.whiteboard_interatif_option).setVisibility(View.VISIBLE);

			CheckBox chkBoxMyLayer = (CheckBox) view.findViewById(R.id.WB_checkBoxMyLayer);
			CheckBox chkBoxRemoteLayer = (CheckBox) view.findViewById(R.id.WB_checkBoxRemoteLayer);

			final float densityMultiplier = this.getResources().getDisplayMetrics().density;

			// add 30dp of left padding
			int rightPixels = (int) (30 * densityMultiplier + 0.5f);
			chkBoxMyLayer.setPadding(chkBoxMyLayer.getPaddingLeft() + rightPixels,
					chkBoxMyLayer.getPaddingTop(),
					chkBoxMyLayer.getPaddingRight(), chkBoxMyLayer.getPaddingBottom());
			
			// add 30dp of left padding
			rightPixels = (int) (30 * densityMultiplier + 0.5f);
			chkBoxRemoteLayer.setPadding(rightPixels + chkBoxRemoteLayer.getPaddingLeft(),
					chkBoxRemoteLayer.getPaddingTop(),
					chkBoxRemoteLayer.getPaddingRight(), chkBoxRemoteLayer.getPaddingBottom());

			// The "my layer" box mirrors base layer visibility, while the remote box checks layer
			// index 1.
			if (!whiteBoard.isBaseLayerVisible()) {
				chkBoxMyLayer.setChecked(false);
			}

			if (!whiteBoard.isLayerVisible(remoteLayer)) {
				chkBoxRemoteLayer.setChecked(false);
			}

			chkBoxMyLayer.setOnClickListener(this);
			chkBoxRemoteLayer.setOnClickListener(this);
			view.findViewById(R.id.WB_save_image).setOnClickListener(this);
		}

		optionsScroll = (LockableScrollView) view.findViewById(R.id.tabs_option);
		// Scrolling of the options panel starts disabled; collapseOptions and expandOptions turn
		// it on and off.
		optionsScroll.setScrollEnabled(false);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Set by branches that fully handle the click. When false, the trailing loop checks
		// background color buttons.
		boolean stopProcessing = false;
		if (v.getId() == R.id.WB_Clear) {
			whiteBoard.clearAll();
			resetSelection();
			notifyCallback();
		} else if (v.getId() == R.id.WB_change_bg_image) {
			// A storage check failure only notifies the callback and logs; the image picker is
			// still opened.
			try {
				UIController.checkStorage();
			} catch (PortalFailureException e) {
				notifyCallback();
				e.printStackTrace();
			}
			openImagePicker();
			stopProcessing = true;
		} else if (v.getId() == R.id.WB_Clear_bg) {
			whiteBoard.redrawNotify();
			notifyCallback();
		} else if (v.getId() == R.id.WB_PICK_COLOR) {
			this.pickingBgColor = false;
			showColorPicker();
            setSelectedButton(v.getId(), colorButtonIds);
			stopProcessing = true;
		} else if (v.getId() == R.id.WB_PICK_COLOR_BG) {
			this.pickingBgColor = true;
			showColorPicker();
            setSelectedButton(v.getId(), bgColorButtonIds);
			stopProcessing = true;
		} else if (v.getId() == R.id.WB_Clear_draw) {
			whiteBoard.clearLocalStrokes();
			notifyCallback();
		} else if (v.getId() == R.id.WB_PRESET_WHITEBOARD_GRID) {

            int backgroundcolorId = getResources().getColor(R.color.draw_color_preset3);
            // If selectedColor is -1, which includes its initial Color.WHITE value, the preset's
            // own color resource is used; otherwise the last chosen pen color tints the preset
            // background.
            int colorResourceId = (selectedColor != -1) ? selectedColor : backgroundcolorId;

			whiteBoard.setBackgroundResource(colorResourceId, R.drawable.bg_preset3);

            // Presets clear any selected pen or background swatch so only the preset button
            // appears selected.
            resetColorSelection();
            setSelectedButton(v.getId(), presetButtonIds);
			notifyCallback();
		} else if (v.getId() == R.id.WB_PRESET_BLACKBOARD) {

            int backgroundcolorId = getResources().getColor(R.color.draw_color_preset2);
            int colorResourceId = (selectedColor != -1) ? selectedColor : backgroundcolorId;

            setSelectedButton(v.getId(), presetButtonIds);
            whiteBoard.setBackgroundResource(colorResourceId, R.drawable.bg_preset2);

            resetColorSelection();

            notifyCallback();
		} else if (v.getId() == R.id.WB_PRESET_ART_CANVAS) {

            int backgroundcolorId = getResources().getColor(R.color.draw_color_preset4);
            int colorResourceId = (selectedColor != -1) ? selectedColor : backgroundcolorId;

            setSelectedButton(v.getId(), presetButtonIds);
            whiteBoard.setBackgroundResource(colorResourceId, R.drawable.bg_preset4);

            resetColorSelection();

            notifyCallback();
		} else if (v.getId() == R.id.WB_PRESET_YELLO_PAGE) {

            int backgroundcolorId = getResources().getColor(R.color.draw_color_preset5);
            int colorResourceId = (selectedColor != -1) ? selectedColor : backgroundcolorId;

            setSelectedButton(v.getId(), presetButtonIds);
            whiteBoard.setBackgroundResource(colorResourceId, R.drawable.bg_preset5);

            resetColorSelection();

            notifyCallback();
		} else if (v.getId() == R.id.WB_PRESET_BLUEPRINT) {
            // The blueprint preset has no color resource of its own, so it passes -1 when no pen
            // color was chosen.
            int colorResourceId = (selectedColor != -1) ? selectedColor : -1;

            setSelectedButton(v.getId(), presetButtonIds);
            whiteBoard.setBackgroundResource(colorResourceId, R.drawable.bg_preset1);

            resetColorSelection();

            notifyCallback();
		} else if (v.getId() == R.id.WB_checkBoxMyLayer) {
			Log.log("WhiteboardMenuFragment: onClick: WB_checkBoxMyLayer");
			// The checkbox has already toggled when onClick runs, so isChecked() gives the new
			// state.
			if (((CheckBox) v).isChecked()) {
				whiteBoard.setLayerVisible(true, myLayer);
			} else {
				whiteBoard.setLayerVisible(false, myLayer);
			}
			stopProcessing = true;
		} else if (v.getId() == R.id.WB_checkBoxRemoteLayer) {
			if (((CheckBox) v).isChecked()) {
				whiteBoard.setLayerVisible(true, remoteLayer);
			} else {
				whiteBoard.setLayerVisible(false, remoteLayer);
			}
			stopProcessing = true;
		} else if (v.getId() == R.id.WB_save_image) {
			// The exported bitmap is handed off to SaveImageTask, which recycles it after writing.
			saveImage(whiteBoard.exportBitmap(), "");
			stopProcessing = true;
		} else if (v.getId() == R.id.WB_Undo_draw) {
			whiteBoard.undoStroke();
			notifyCallback();
		} else {

			//if the pressed button is an color button

			for (int i = 0; i < colorButtonIds.length - 1; i++) {
				if (v.getId() == (colorButtonIds[i])) {
                    selectedColor = getResources().getColor(colorValues[i]);
					applyColor(selectedColor, v.getId(), colorButtonIds, false);
					stopProcessing = true;
					break;
				}
			}
		}

		if (stopProcessing) {
			return;
		}

		// Starting at 1 and stopping before the last id skips the change image button and the
		// background picker, keeping i within the 9 colorValues entries.
		for (int i = 1; i < bgColorButtonIds.length - 1; i++) {
			if (v.getId() == (bgColorButtonIds[i])) {
				applyColor(getResources().getColor(colorValues[i]), v.getId(), bgColorButtonIds, true);
				return;
			}
		}
	}

	void applyPenColor(int color) {
		whiteBoard.setBaseColor(color);

	}

	private void notifyCallback() {
		// Throws if setCallback was never called.
		callback.onAction();
	}

	private void openImagePicker() {
		try {
			Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			i.setType("image/*");
			// Request code 1 isn't checked in onActivityResult, which handles any result with
			// RESULT_OK.
			startActivityForResult(i, 1);
		} catch (Exception e) {
			Log.logStackTrace(e, new String[] { "FileTransferActivity: openPicker: exception" });
			String message = getString(R.string.filetransfer_generic_file_not_supported);
			UIController.showMessage(getString(R.string.dialog_error), message);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Activity activity = this.getActivity();
		if (activity == null) {
			return;
		}
		Log.log("WhiteboardMenuFragment: onActivityResult");
		Log.log("WhiteboardMenuFragment: onActivityResult: REQUEST_CODE_SEND_FILE");
		if (resultCode == Activity.RESULT_OK) {

			Uri selectedImage = intent.getData();
			if (selectedImage == null) {
				Log.log("WhiteboardMenuFragment: selectedImage is NULL");
				FileTransferActivity.showErrorDialog(activity, getString(R.string.dialog_error),
						getString(R.string.filetransfer_sent_file_failed));
				notifyCallback();
				return;
			}

			// An empty URI string gets an info message rather than an error dialog.
			if (selectedImage.toString().length() == 0) {
				UIController.postMessage(activity, getString(R.string.dialog_info),
						getString(R.string.beamdialog_gallery_invalid_intent), true);
				notifyCallback();
			} else {
				try {
					String filePath = FileTransferActivity.getPathFromUri(activity, selectedImage);
					Log.log("WhiteboardMenuFragment: selected path = ", filePath);
					// A path starting with "http" means a remote image, which is reported as
					// unsupported.
					if (filePath.startsWith("http")) {
						// picasa
						FileTransferActivity.showErrorDialog(activity, getString(R.string.dialog_error),
								getString(R.string.filetransfer_picasa_not_supported));
						notifyCallback();
					} else {
						String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };

						Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null,
								null, null);

						Log.logIntent(intent);
						Log.logDebug("WhiteboardMenuFragment: onActivityResult: selectedImage=", selectedImage);
						// Old gallery3d provider URIs are rewritten to the com.google variant, so
						// the check below treats both as unsupported.
						if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
							// map to the com.google provider
							selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d",
									"com.google.android.gallery3d"));
						}
						Log.logDebug("WhiteboardMenuFragment: onActivityResult: cursor=", cursor);
						// The cursor only confirms the content provider answered; it is closed at
						// once and the path is taken again from getPathFromUri.
						if (cursor != null) {
							cursor.moveToFirst();

							cursor.getColumnIndex(filePathColumn[0]);
							cursor.close();
							if (selectedImage.toString().startsWith("content://com.google.android.gallery3d")) {
								FileTransferActivity
										.showErrorDialog(
												activity,
												getString(R.string.dialog_error),
												getString(R.string.filetransfer_picasa_not_supported));
							} else {

								try {
									filePath = FileTransferActivity.getPathFromUri(activity, selectedImage);
									Log.log("WhiteboardMenuFragment: selected path = ", filePath);

									// loadScaledBitmap also overwrites the static mImagebyte as a
									// side effect.
									Bitmap bMap = loadScaledBitmap(filePath);
									whiteBoard.setBackground(bMap);
									notifyCallback();

								} catch (Exception e1) {
									Log.logStackTrace(e1, new String[] {
											"WhiteboardMenuFragment: failed to handle selected file" });
									FileTransferActivity.showErrorDialog(activity, getString(R.string.dialog_error),
											getString(R.string.filetransfer_sent_file_failed));
									notifyCallback();
								}
							}
						} else {

							// Without a cursor, a non-empty URI is reported as unsupported.
							if (selectedImage != null && selectedImage.toString().length() > 0) { // picasa
								FileTransferActivity.showErrorDialog(activity, getString(R.string.dialog_error),
										getString(R.string.filetransfer_picasa_not_supported));
							} else {
								Log.logDebug("WhiteboardMenuFragment: onActivityResult: unhandled case");
								notifyCallback();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyCallback();
				}
			}
		}
	}

	/**
	 * Deselects every button in all three groups; -1 matches no button id.
	 */
	public void resetSelection() {
        setSelectedButton(-1, colorButtonIds);
        setSelectedButton(-1, bgColorButtonIds);
        setSelectedButton(-1, presetButtonIds);
	}

    public void resetColorSelection() {
        setSelectedButton(-1, colorButtonIds);
        setSelectedButton(-1, bgColorButtonIds);
    }

	/**
	 * Marks the button equal to selectedId as selected and clears the others in the same group. It
	 * does nothing once the fragment's view is gone.
	 */
	private void setSelectedButton(final int selectedId, final int[] buttonIds) {
		final View rootView = getView();
		if (rootView == null) {
			return;
		}

		for (int buttonId : buttonIds) {
			if (buttonId == selectedId) {
				rootView.findViewById(buttonId).setSelected(true);
			} else {
				rootView.findViewById(buttonId).setSelected(false);
			}
		}
	}

	/**
	 * Records the color in bgColor or penColor, applies it to the board and highlights the pressed
	 * button within its group.
	 */
	private void applyColor(int color, int id, int[] buttonList, boolean isBG) {
		if (isBG) {
			bgColor = color;
			whiteBoard.setBackgroundByColor(bgColor);
		} else {
			penColor = color;
			applyPenColor(penColor);
		}
		setSelectedButton(id, buttonList);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		View rootView = getView();
		if (rootView == null) {
			return;
		}
		Log.log("WhiteboardMenuFragment: onProgressChanged");
		brushSize = progress;
		updateBrushPreview(rootView);
		whiteBoard.setStrokeWidth(brushSize);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The path argument is not used; the file location comes from SaveImageTask. The call is
	 * dropped if the fragment is detached.
	 */
	private void saveImage(final Bitmap bitmap, String path) {
		final FragmentActivity activity = getActivity();
		final View view = getView();
		view.getContext();

		if (activity == null) {
			return;
		}

		ThreadManager.post(new SaveImageTask(this, activity, bitmap, view), 0);
	}

	@SuppressWarnings("deprecation")
	void updateBrushPreview(View rootview) {
		View brushView = rootview.findViewById(R.id.WB_size_brush_overview);
		brushView.setEnabled(true);
		Picture brushPreviewPicture = new Picture();
		Canvas canvas = brushPreviewPicture.beginRecording(brushView.getWidth(), brushView.getHeight());
		int canvasCenterX = brushView.getWidth() / 2;
		int canvasCenterY = brushView.getHeight() / 2;

		Paint strokePreviewPaint;
		strokePreviewPaint = new Paint();
		strokePreviewPaint.setColor(Color.WHITE);
		strokePreviewPaint.setStrokeWidth(brushSize);

		strokePreviewPaint.setStyle(Paint.Style.STROKE);
		strokePreviewPaint.setStrokeJoin(Paint.Join.ROUND);
		strokePreviewPaint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawBitmap(brushBackground, 0, 0, strokePreviewPaint);
		// With a round cap, a point drawn with stroke width brushSize renders as a disc brushSize
		// pixels across, showing the true brush thickness.
		canvas.drawPoint(canvasCenterX, canvasCenterY, strokePreviewPaint);
		brushPreviewPicture.endRecording();
		brushView.setBackgroundDrawable(new PictureDrawable(brushPreviewPicture));
		brushView.invalidate();
		brushView.setFocusable(false);
		brushView.setEnabled(false);
		brushView.setFocusable(false);
	}

	/**
	 * Opens the color picker seeded with the last stored color for the current target, defaulting
	 * to black. pickingBgColor must be set beforehand, since it picks both the preference key here
	 * and the target in ColorPickedListener.
	 */
	public void showColorPicker() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		int colorToShow;

		if (pickingBgColor) {
			colorToShow = prefs.getInt("color_BG", Color.BLACK);
		} else {
			colorToShow = prefs.getInt("color", Color.BLACK);
		}

		Log.log("mColorPicker", "initial value:" + colorToShow);

		final ColorPickerDialog mColorPicker = new ColorPickerDialog(getActivity(), colorToShow);
		mColorPicker.setAlphaVisible(true);
		mColorPicker.setTitle(getString(R.string.whiteboard_color_picker_text));
		mColorPicker.setButton(Dialog.BUTTON_POSITIVE, getString(android.R.string.ok), new ColorPickedListener(this, prefs, mColorPicker));
		mColorPicker.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new ColorPickerCancelListener(this));
		mColorPicker.show();
	}

	/**
	 * Sets the button text to the "less options" string and enables scrolling; any failure, such
	 * as a missing view, is printed and ignored.
	 */
	public void collapseOptions() {
		try {
			((TextView) getView().findViewById(R.id.extend_btn)).setText(getString(R.string.whiteboard_menu_less_options));
			optionsScroll.setScrollEnabled(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the button text to the "options" string and disables scrolling.
	 */
	public void expandOptions() {
		try {
			((TextView) getView().findViewById(R.id.extend_btn)).setText(getString(R.string.whiteboard_menu_options));
			optionsScroll.setScrollEnabled(false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * true shows the close icon, false the open icon, on the tool label. Needs the fragment's view
	 * to exist.
	 */
	public void updateToolIcon(boolean displayed) {
		TextView toolView = (TextView) getView().findViewById(R.id.tool_text);
		if (displayed) {
			toolView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_file_transfer_close_sel, 0, 0, 0);
		} else {
			toolView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_file_transfer_open_sel, 0, 0, 0);
		}
	}

	/**
	 * Decodes the file in two passes: the first reads only its bounds, and the second decodes
	 * using a sample size ImageDiskLoader picks for an 800 by 800 target. If a side still exceeds
	 * 800, the longer side is scaled to 800 with the aspect ratio kept. The PNG bytes go to
	 * mImagebyte.
	 */
	public static Bitmap loadScaledBitmap(String filePath) {

		Log.log(TAG, " processImage: filePath = ", filePath);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = ImageDiskLoader.calculateInSampleSize(options, 800, 800);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap.getWidth() > 800 || bitmap.getHeight() > 800) {
			int finalWidth = 0;
			int finalHeight = 0;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				// For example, a decoded 1000x600 image gets scale 0.8 and becomes 800x480.
				float scale = 800 / (float) bitmap.getWidth();
				finalWidth = (int) (scale * bitmap.getWidth());
				finalHeight = (int) (scale * bitmap.getHeight());

			} else {
				float scale = 800 / (float) bitmap.getHeight();
				finalWidth = (int) (scale * bitmap.getWidth());
				finalHeight = (int) (scale * bitmap.getHeight());
			}
			Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
			// The unscaled bitmap is recycled once the copy exists, so only the returned bitmap
			// stays usable.
			bitmap.recycle();
			bitmap = newBitmap;
			Log.log(TAG, " processImage: finalWidth = ", Integer.valueOf(finalWidth), ", finalHeight = ",
					Integer.valueOf(finalHeight));
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 90 has no effect on the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
		mImagebyte = stream.toByteArray();
		Log.log(TAG, " processImage: bitmap.getWidth() = ", Integer.valueOf(bitmap.getWidth()),
				", bitmap.getHeight() = ", Integer.valueOf(bitmap.getHeight()), ", mImagebyte = ",
				Integer.valueOf(mImagebyte.length));
		return bitmap;

	}

}
