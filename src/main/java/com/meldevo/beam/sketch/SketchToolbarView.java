/*
 * Whiteboard sketch toolbar. The constructor inflates the layout and wires the extend, undo,
 * brush-size and preset buttons, and onFinishInflate wires the draw-color and background-color
 * buttons and sets up brush-preview drawing. A click either notifies the registered UndoListener
 * objects, changes the draw or background color in the shared SketchSettings (directly or through
 * a color-picker dialog), or starts a thread that applies one of five preset backgrounds. The
 * chosen color or background button is shown as selected, and choosing a preset clears both rows.
 * Undo availability comes from the session service for the sketch id set by setSketchId.
 */
package com.meldevo.beam.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.sketch.drawing.SketchSettings;
import com.meldevo.beam.views.ColorPickerDialog;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalFailureException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.ImageUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;

public class SketchToolbarView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = SketchToolbarView.class.getSimpleName();

    private String sketchId;

    /**
     * Kept free of duplicates by addListener, so each listener is called once per click.
     */
    private final ArrayList<UndoListener> listeners = new ArrayList<UndoListener>();

    /**
     * Assigned in initViews, so it is null until onFinishInflate has run.
     */
    SketchSettings brushSettings;

    /*****************VIEW*************************************/
    private final TextView extendButton;
    private final Button undoButton;
    private final SeekBar brushSizeBar;
    final View brushPreview;
    /**
     * No method here assigns it; drawBrushPreview does nothing while it is null.
     */
    Bitmap brushPreviewBitmap;
    private final TextView toolText;

    /**
     * Shared by index with colorButtonIds and bgButtonIds; nine entries, because the custom-picker
     * buttons have no preset color.
     */
    private static int[] colorResIds = {
            R.color.draw_color_red,
            R.color.draw_color_pink,
            R.color.draw_color_purple,
            R.color.draw_color_blue,
            R.color.draw_color_blue_green,
            R.color.draw_color_green,
            R.color.draw_color_yellow,
            R.color.draw_color_orange,
            R.color.draw_color_red_orange
    };

    private static int[] colorButtonIds = {
            R.id.WB_RED_COLOR,
            R.id.WB_PINK_COLOR,
            R.id.WB_PURPLE_COLOR,
            R.id.WB_BLUE_COLOR,
            R.id.WB_BLUE_GREEN_COLOR,
            R.id.WB_GREEN_COLOR,
            R.id.WB_YELLOW_COLOR,
            R.id.WB_ORANGE_COLOR,
            R.id.WB_RED_ORANGE_COLOR,
            R.id.WB_PICK_COLOR
    };

    /**
     * Index 0 changes the background image and the last index opens the picker. Indexes 1 to 8 use
     * colorResIds at the same index, so WB_PINK_COLOR_BG at 1 gets draw_color_pink, just like
     * WB_PINK_COLOR.
     */
    private static int[] bgButtonIds = {
            R.id.WB_CHANGE_BG_IMAGE,
            R.id.WB_PINK_COLOR_BG,
            R.id.WB_PURPLE_COLOR_BG,
            R.id.WB_BLUE_COLOR_BG,
            R.id.WB_BLUE_GREEN_COLOR_BG,
            R.id.WB_GREEN_COLOR_BG,
            R.id.WB_YELLOW_COLOR_BG,
            R.id.WB_ORANGE_COLOR_BG,
            R.id.WB_RED_ORANGE_COLOR_BG,
            R.id.WB_PICK_COLOR_BG
    };

    /**
     * Each preset id is mapped in onClick to one of bg_preset1 to bg_preset5.
     */
    private static int[] presetButtonIds = {
            R.id.WB_PRESET_BLUEPRINT,
            R.id.WB_PRESET_BLACKBOARD,
            R.id.WB_PRESET_WHITEBOARD_GRID,
            R.id.WB_PRESET_ART_CANVAS,
            R.id.WB_PRESET_YELLO_PAGE
    };

    /**
     * Both shorter constructors delegate here, so all setup happens once in the three-argument
     * form.
     */
    public SketchToolbarView(Context context) {
        this(context, null, 0);
    }

    public SketchToolbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SketchToolbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.log(TAG, " <contructor>");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the views are looked up on this detached tree before it is
        // attached.
        View rootView = inflater.inflate(R.layout.sketch_toolbar, null);

        //extend button
        extendButton = (TextView) rootView.findViewById(R.id.extend_btn);
        extendButton.setOnClickListener(this);
        //undo
        undoButton = (Button) rootView.findViewById(R.id.undo_btn);
        undoButton.setOnClickListener(this);
        //brush size picker
        brushSizeBar = (SeekBar) rootView.findViewById(R.id.whiteboard_seekBar_brush_size);
        // brushSizeListener is declared further down, but as a field initializer it is assigned
        // before this constructor body runs.
        brushSizeBar.setOnSeekBarChangeListener(brushSizeListener);
        //back ground images
        for (int id : presetButtonIds) {
            View button = rootView.findViewById(id);
            button.setOnClickListener(this);
        }
        brushPreview = rootView.findViewById(R.id.WB_size_brush_overview);
        //tool text
        toolText = (TextView) rootView.findViewById(R.id.tool_text);
        // Attaching the tree is what lets findViewById in initViews reach the color buttons.
        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void addListener(UndoListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UndoListener listener) {
        listeners.remove(listener);
    }

    public void setSketchId(String id) {
        sketchId = id;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Log.log(TAG, " onFinishInflate:");
        // Android calls this after XML inflation; a view built in code does not get its color
        // buttons wired by anything shown here.
        initViews();
    }

    /**
     * Has no try/catch, so a missing id or a wrong view type throws out of onFinishInflate.
     */
    private void initViews() {
        Log.log(TAG, " initialize:");
        brushSettings = SketchSettings.getInstance();
        //colors picker colors
        for (int idx = 0; idx < colorButtonIds.length; idx++) {
            ImageButton button = (ImageButton) findViewById(colorButtonIds[idx]);
            button.setOnClickListener(this);
            // The last id is the custom picker, which keeps its layout image; skipping it keeps
            // index 9 out of the nine-element colorResIds.
            if (idx != colorButtonIds.length - 1) {
                int color = getResources().getColor(colorResIds[idx]);
                // mutate gives each button its own drawable state, so tinting one copy does not
                // tint the shared resource.
                Drawable drawable = getResources().getDrawable(R.drawable.color_bnt).mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC);
                button.setImageDrawable(drawable);
            }
        }
        //background colors
        for (int idx = 0; idx < bgButtonIds.length; idx++) {
            ImageButton button = (ImageButton) findViewById(bgButtonIds[idx]);
            button.setOnClickListener(this);
            // Skips the image button at 0 and the picker at the last index, so only indexes 1 to 8
            // are tinted.
            if (idx <= 0 || idx >= bgButtonIds.length - 1) {
                continue;
            }
            int color = getResources().getColor(colorResIds[idx]);
            Drawable drawable = getResources().getDrawable(R.drawable.color_bnt).mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC);
            button.setImageDrawable(drawable);
        }
        // The bar starts at the stored size, which drawBrushPreview uses as its stroke width.
        brushSizeBar.setProgress(brushSettings.getDrawSize());

        ViewTreeObserver vto = brushPreview.getViewTreeObserver();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.wb_brush_bg);
        // The preview has no size before layout, so the decoded background and this view go to a
        // global-layout listener.
        vto.addOnGlobalLayoutListener(new ToolbarLayoutListener(this, bmp));
        // Has no effect unless setSketchId was called before inflation; onMenuExpanded checks
        // again.
        updateUndoButton();
    }


    /**
     * Records a picture the size of the preview with the background bitmap at the top-left and one
     * round white dot at the center whose diameter is the brush size: a 100x60 preview with size
     * 12 gets a 12-pixel dot at (50, 30). The picture becomes the preview's background, and the
     * view is left disabled and unfocusable.
     */
    final void drawBrushPreview() {
        Log.log(TAG, " drawPoint: mBrusSizePreviewBmp = ", brushPreviewBitmap);
        if (brushPreviewBitmap != null) {
            brushPreview.setEnabled(true);
            Picture picture = new Picture();
            Canvas nativeCanvas = picture.beginRecording(brushPreview.getWidth(), brushPreview.getHeight());
            int x = brushPreview.getWidth() / 2;
            int y = brushPreview.getHeight() / 2;
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(brushSettings.getDrawSize());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            nativeCanvas.drawBitmap(brushPreviewBitmap, 0, 0, paint);
            nativeCanvas.drawPoint(x, y, paint);
            picture.endRecording();
            PictureDrawable pictureDrawable = new PictureDrawable(picture);
            brushPreview.setBackgroundDrawable(pictureDrawable);
            brushPreview.invalidate();
            brushPreview.setFocusable(false);
            brushPreview.setEnabled(false);
            brushPreview.setFocusable(false);
        }
    }


    /**
     * Field initializer, so it exists before the constructor attaches it to the seek bar.
     */
    private final SeekBar.OnSeekBarChangeListener brushSizeListener = new ToolbarBrushSizeListener(this);


    /**
     * With a null or empty sketch id the service is not asked and the button keeps its current
     * enabled state.
     */
    private void updateUndoButton() {
        if (!TextUtils.isEmpty(sketchId)) {
            boolean undoEnabled = OblafenController.getInstance().getSessionService()
                    .canSketchUndo(sketchId);
            undoButton.setEnabled(undoEnabled);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.log(TAG, " onClick: id = ", id);
        switch (id) {
            // Only notifies listeners; nothing else in this view changes on undo.
            case R.id.undo_btn:
                for (UndoListener listener : listeners) {
                    listener.onUndo();
                }
                break;
            default:
                //color picker listener
                for (int idx = 0; idx < colorButtonIds.length; idx++) {
                    if (id == colorButtonIds[idx]) {
                        if (idx == colorButtonIds.length - 1) {
                            // The result is applied later through ToolbarColorListener, but the
                            // button is marked selected at once.
                            pickCustomColor(brushSettings.getDrawColor(), new ToolbarColorListener(this));
                        } else {
                            int color = getResources().getColor(colorResIds[idx]);
                            brushSettings.setDrawColor(ImageUtils.toHexColor(color));
                        }
                        selectButton(id, colorButtonIds);
                        return;
                    }
                }

                //background color listener
                for (int idx = 0; idx < bgButtonIds.length; idx++) {
                    if (id == bgButtonIds[idx]) {
                        // If checkStorage throws PortalFailureException, the listeners are
                        // skipped, but the button is still marked selected below.
                        if (idx == 0) {
                            try {
                                UIController.checkStorage();
                                for (UndoListener listener : listeners) {
                                    listener.onRedo();
                                }
                            } catch (PortalFailureException e) {
                                e.printStackTrace();
                            }
                        } else if (idx == bgButtonIds.length - 1) {
                            // Seeded with the current background color; the choice is applied
                            // through ToolbarWidthListener.
                            pickCustomColor(brushSettings.getBackgroundColor(), new ToolbarWidthListener(this));
                        } else {
                            // Background colors are stored as the string form of the color
                            // resource, whereas draw colors go through ImageUtils.toHexColor.
                            brushSettings.setBackgroundColor(getResources().getString(colorResIds[idx]));
                        }
                        selectButton(id, bgButtonIds);
                        return;
                    }
                }

                // bgId comes from presetButtonIds, and each of the five ids has a case below, so
                // bgRes is never left at 0.
                for (int bgId : presetButtonIds) {
                    if (id == bgId) {
                        int bgRes = 0;
                        switch (bgId) {
                            case R.id.WB_PRESET_BLUEPRINT:
                                bgRes = R.drawable.bg_preset1;
                                break;
                            case R.id.WB_PRESET_BLACKBOARD:
                                bgRes = R.drawable.bg_preset2;
                                break;
                            case R.id.WB_PRESET_WHITEBOARD_GRID:
                                bgRes = R.drawable.bg_preset3;
                                break;
                            case R.id.WB_PRESET_ART_CANVAS:
                                bgRes = R.drawable.bg_preset4;
                                break;
                            case R.id.WB_PRESET_YELLO_PAGE:
                                bgRes = R.drawable.bg_preset5;
                                break;
                        }

                        // The preset is applied on a new thread, not on the thread handling the
                        // click.
                        new Thread(new ToolbarBackgroundTask(this, bgRes)).start();
                        // Resource ids are positive, so -1 matches no button and both color rows
                        // are cleared.
                        selectButton(-1, colorButtonIds);
                        selectButton(-1, bgButtonIds);
                        return;
                    }
                }
                // The extend button and any other unmatched id end here with no action.
                break;
        }
    }


    /**
     * Marks only the button whose id equals checkedId and clears the others; with -1 it clears
     * them all. Every id must resolve to a view in this layout.
     */
    private void selectButton(int checkedId, int[] buttonIds) {
        for (int id : buttonIds) {
            if (id == checkedId) {
                findViewById(id).setSelected(true);
            } else {
                findViewById(id).setSelected(false);
            }
        }
    }


    /**
     * Switches the extend text and tool icon to the open state and asks the session again, so the
     * undo button shows the current state each time the menu opens.
     */
    public void onMenuExpanded() {
        try {
            Log.log(TAG, " onMenuExpanded: ");
            Context context = getContext();
            extendButton.setText(context.getString(R.string.whiteboard_menu_less_options));
            toolText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_file_transfer_close_sel, 0, 0, 0);
            updateUndoButton();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Restores the closed text and icon without checking undo again.
     */
    public void onMenuCollapsed() {
        try {
            Log.log(TAG, " onMenuCollapse: ");
            Context context = getContext();
            extendButton.setText(context.getString(R.string.whiteboard_menu_options));
            toolText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_file_transfer_open_sel, 0, 0, 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * color must be a string Color.parseColor accepts, such as "#FF0000", or it throws
     * IllegalArgumentException before the dialog is built. The callback goes only to the
     * positive-button listener.
     */
    public void pickCustomColor(String color, final ValueCallback callback) {
        Log.log(TAG, " pickCustomColor: defaultColor = ", color);
        Context context = getContext();
        final ColorPickerDialog colorDialog = new ColorPickerDialog(getContext(), Color.parseColor(color));
        colorDialog.setAlphaVisible(true);
        colorDialog.setTitle(context.getString(R.string.whiteboard_color_picker_text));
        colorDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), new ToolbarColorPickerClickListener(this, colorDialog, callback));
        colorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new ToolbarDismissListener(this));
        colorDialog.show();
    }


}
