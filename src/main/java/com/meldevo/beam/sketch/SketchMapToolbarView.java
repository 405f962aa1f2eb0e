/*
 * Sliding-panel toolbar for sketching on a map. It inflates its layout, wires the color buttons,
 * the brush-size bar and the undo and extend buttons, and writes the chosen draw color into the
 * shared SketchSettings instance. An undo click notifies the registered ActionCallback listeners
 * through onDone. A color click updates the settings and marks that button selected while leaving
 * the panel open; every other click collapses the panel, so setPanelLayout must be called first. A
 * layout listener on the brush preview works with drawBrushPreview, and the undo button's enabled
 * state follows the session service for the sketch id.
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
import com.meldevo.beam.views.SketchSlidingUpPanelLayout;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.ImageUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;

public class SketchMapToolbarView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = SketchMapToolbarView.class.getSimpleName();

    private String sketchId;
    private SketchSlidingUpPanelLayout panelLayout;

    /**
     * Kept free of duplicates by addListener, so each listener gets onDone once per undo click.
     */
    private final ArrayList<ActionCallback> listeners = new ArrayList<ActionCallback>();

    /**
     * Assigned in initColorButtons; it stays null until inflation has finished, and
     * drawBrushPreview and color clicks depend on it.
     */
    SketchSettings brushSettings;

    /*****************VIEW*************************************/
    View brushPreview;
    /**
     * No method here assigns it; drawBrushPreview does nothing while it is null.
     */
    Bitmap brushPreviewBitmap;
    private TextView extendButton;
    private TextView toolText;
    private SeekBar brushSizeBar;
    private Button undoButton;

    /**
     * Parallel to buttonIds by index, with one fewer entry because the last button opens the
     * custom picker: button 0, WB_RED_COLOR, takes draw_color_red.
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

    private static int[] buttonIds = {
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
     * Each constructor only inflates and attaches the layout; the child views are looked up later
     * in onFinishInflate.
     */
    public SketchMapToolbarView(Context context) {
        super(context);
        initViews();
    }

    public SketchMapToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SketchMapToolbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void addListener(ActionCallback listener) {
        // A listener that is already registered is ignored, so removeListener needs only one call.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActionCallback listener) {
        listeners.remove(listener);
    }

    public void setSketchId(String id) {
        sketchId = id;
    }

    public void setPanelLayout(SketchSlidingUpPanelLayout layout) {
        panelLayout = layout;
        // Dereferences layout right away, so passing null throws NullPointerException.
        panelLayout.setPanelSlideListener(panelListener);
    }

    private void initViews() {
        Log.log(TAG, " init:");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then attached to fill this layout; every later
        // findViewById searches this attached tree.
        View rootView = inflater.inflate(R.layout.sketch_map_toolbar, null);
        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onFinishInflate() {
        // Android calls this after inflating the view from XML; nothing shown here calls it for a
        // view built in code, which leaves the button fields null.
        super.onFinishInflate();

        Log.log(TAG, " onFinishInflate:");
        //extend button
        extendButton = (TextView) findViewById(R.id.extend_btn);
        extendButton.setOnClickListener(this);
        //undo
        undoButton = (Button) findViewById(R.id.undo_btn);
        undoButton.setOnClickListener(this);
        //brush size picker
        brushSizeBar = (SeekBar) findViewById(R.id.whiteboard_seekBar_brush_size);
        // brushSizeListener is a field initializer, so it is already set when inflation finishes.
        brushSizeBar.setOnSeekBarChangeListener(brushSizeListener);
        brushPreview = findViewById(R.id.WB_size_brush_overview);
        //tool text
        toolText = (TextView) findViewById(R.id.tool_text);

        // Must run after brushSizeBar and brushPreview are found, because initColorButtons uses
        // both.
        initColorButtons();
    }

    private void initColorButtons() {
        // Any failure, such as a missing id or a wrong view type, is printed and the rest of the
        // setup is skipped, so later buttons stay unwired.
        try {
            Log.log(TAG, " initialize:");
            brushSettings = SketchSettings.getInstance();
            //colors picker colors
            for (int idx = 0; idx < buttonIds.length; idx++) {
                ImageButton button = (ImageButton) findViewById(buttonIds[idx]);
                button.setOnClickListener(this);
                // The last id is the custom-color button. It keeps its layout image, and skipping
                // it keeps colorResIds in range: idx 9 has no entry in the nine-element array.
                if (idx != buttonIds.length - 1) {
                    int color = getResources().getColor(colorResIds[idx]);
                    // mutate gives each button its own drawable state, so tinting one copy does
                    // not tint the resource shared with the others.
                    Drawable drawable = getResources().getDrawable(R.drawable.color_bnt).mutate();
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC);
                    button.setImageDrawable(drawable);
                }
            }
            // The seek bar starts at the stored size, the same value drawBrushPreview uses as its
            // stroke width.
            brushSizeBar.setProgress(brushSettings.getDrawSize());

            ViewTreeObserver vto = brushPreview.getViewTreeObserver();
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.wb_brush_bg);
            // The preview has no width or height before layout, so the decoded background and this
            // view are handed to a global-layout listener.
            vto.addOnGlobalLayoutListener(new MapToolbarLayoutListener(this, bmp));
            // Has no effect unless setSketchId was called before inflation finished;
            // onMenuExpanded checks again later.
            updateUndoButton();

        } catch (Throwable t) {
            t.printStackTrace();
        }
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
     * Created as a field initializer, so it exists before onFinishInflate attaches it; it holds
     * this view so it can act on it.
     */
    private final SeekBar.OnSeekBarChangeListener brushSizeListener = new BrushSizeChangeListener(this);

    /**
     * Attached to the panel only when setPanelLayout is called.
     */
    private final SketchSlidingUpPanelLayout.PanelSlideListener panelListener = new MapToolbarPanelListener(this);

    /**
     * With a null or empty sketch id the session service is not asked and the button keeps its
     * current enabled state.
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
            // After notifying the listeners this case breaks out of the switch and so reaches the
            // panel collapse at the end.
            case R.id.undo_btn:
                for (ActionCallback listener : listeners) {
                    listener.onDone();
                }
                break;
            default:
                //color picker listener
                for (int idx = 0; idx < buttonIds.length; idx++) {
                    if (id == buttonIds[idx]) {
                        if (idx == buttonIds.length - 1) {
                            // The chosen color is applied later through MapToolbarColorListener,
                            // but the pick button is marked selected at once.
                            pickCustomColor(brushSettings.getDrawColor(), new MapToolbarColorListener(this));

                        } else {
                            int color = getResources().getColor(colorResIds[idx]);
                            brushSettings.setDrawColor(ImageUtils.toHexColor(color));
                        }
                        selectButton(id, buttonIds);
                        // Returning skips the collapse below, so choosing a color keeps the panel
                        // open.
                        return;
                    }
                }
                break;
        }
        // Reached for undo, the extend button and any unmatched id; panelLayout must already be
        // set or this throws NullPointerException.
        panelLayout.setPanelState(SketchSlidingUpPanelLayout.PanelState.COLLAPSED);
    }


    /**
     * Marks only the button whose id equals checkedId as selected and clears the others; an id
     * that is not in the array clears them all. Every id must resolve to a view in this layout.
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
     * undo button shows the current undo state each time the menu opens.
     */
    public void onMenuExpanded() {
        try {
            Log.log(TAG, " onMenuExpanded: ");
            Context context = getContext();
            extendButton.setText(context.getString(R.string.whiteboard_menu_less_options));
            toolText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sketch_map_close_sel, 0, 0, 0);
            updateUndoButton();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Restores the closed text and icon; undo availability is not checked again here.
     */
    public void onMenuCollapsed() {
        try {
            Log.log(TAG, " onMenuCollapse: ");
            Context context = getContext();
            extendButton.setText(context.getString(R.string.whiteboard_menu_options));
            toolText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sketch_map_open_sel, 0, 0, 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * color must be a string Color.parseColor accepts, such as "#FF0000"; otherwise it throws
     * IllegalArgumentException before the dialog is built. The callback goes only to the
     * positive-button listener.
     */
    public void pickCustomColor(String color, final ColorCallback callback) {
        Log.log(TAG, " pickCustomColor: defaultColor = ", color);
        Context context = getContext();
        final ColorPickerDialog colorDialog = new ColorPickerDialog(getContext(), Color.parseColor(color));
        colorDialog.setAlphaVisible(true);
        colorDialog.setTitle(context.getString(R.string.whiteboard_color_picker_text));
        colorDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), new MapToolbarColorPickerClickListener(this, colorDialog, callback));
        colorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new MapToolbarDismissListener(this));
        colorDialog.show();
    }


}
