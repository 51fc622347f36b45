/*
 * Builds the key rectangles and focus tables of both layouts once, draws the active layout into a
 * bitmap, and turns touches into key presses on the current emulator's computer. A touch enters
 * through onTouch, which maps view pixels to bitmap units, finds the key with keyAtPoint and calls
 * press or release. These update keyDown and the SHIFT and CONTROL latches, send the key code and
 * redraw. Every redraw repaints the whole bitmap and posts it to the attached view. The TV methods
 * move the focus marker through the row and column tables, and layoutType picks the tables and
 * rectangles every lookup uses.
 */
package app.emulation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import java.io.IOException;
import java.util.Arrays;

import jemu.settings.Settings;

import cyrovio.azimuth.App;
import cyrovio.azimuth.Emulator;

/**
 * The on-screen keyboard of the emulated computer: a plain drawn keyboard on a 1024x310 bitmap,
 * keys as labelled rectangles. Touches press and release keys on the computer; on TV a focus
 * marker moves over the keys.
 * <p>
 * Two layouts: the extended one ({@link #layoutType} 2, five rows with the function keys at the
 * right) and the standard one (the cursor keys and COPY above the function keys, so that block
 * has two rows more: rows -2 and -1). Keys are numbered row by row, main keys first; the index
 * is the same in both layouts. Instances serve as locks for their state.
 */
public final class CpcKeyboard implements View.OnTouchListener {

    public static final Logger logger = TelemetryLoggerManager.getLogger();

    /** Width and height of the bitmap, in keyboard units. */
    public static final int WIDTH = 1024, HEIGHT = 310;

    /** Key labels, by key index. */
    public static final String[] LABELS = {
            "ESC", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "-", "^", "CLR", "DEL", "f7", "f8", "f9",
            "TAB", "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "@", "[", "RETURN", "f4", "f5", "f6",
            "CAPS LOCK", "A", "S", "D", "F", "G", "H", "J", "K", "L", ":", ";", "]", "f1", "f2", "f3",
            "SHIFT", "Z", "X", "C", "V", "B", "N", "M", ",", ".", "/", "\\", "SHIFT", "f0", "\u2191", "f.",
            "CONTROL", "COPY", "", "ENTER", "\u2190", "\u2193", "\u2192"
    };

    /** What each key types with SHIFT where that is a symbol of its own (else a blank), by key index. */
    public static final String SHIFTED =
            " !\"#$%&'()_=\u00a3     "
            + "           |{    "
            + "          *+}   "
            + "        <>?`    "
            + "       ";

    /** The computer's key codes (desktop virtual-key numbers), by key index. */
    public static final int[] keyCodes = {
            27, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 45, 61, 127, 8, 118, 119, 120,
            9, 81, 87, 69, 82, 84, 89, 85, 73, 79, 80, 91, 65406, 10, 115, 116, 117,
            20, 65, 83, 68, 70, 71, 72, 74, 75, 76, 59, 222, 93, 112, 113, 114,
            16, 90, 88, 67, 86, 66, 78, 77, 44, 46, 47, 92, 16, 123, 38, 110,
            17, 12, 32, 35, 37, 40, 39
    };

    /** Index of RETURN, the key two rows high. */
    public static final int RETURN = 31;

    /** Main rows 0-3: first key, last key, width of the first, of the others and of the last, in quarter keys. */
    private static final int[][] MAIN_ROWS = {
            {0, 14, 4, 4, 4}, {18, 31, 7, 4, 5}, {35, 47, 7, 4, 4}, {51, 63, 9, 4, 7}
    };
    /** Row 4 of each layout: key, width in quarter keys. */
    private static final int[] BOTTOM_EXTENDED = {67, 8, 68, 8, 69, 36, 70, 8};
    /**
     * Standard row 4 holds only CONTROL (8 quarters) and a 52-quarter space bar, keeping the
     * 60-quarter width of the other rows; COPY and ENTER sit in the function block instead.
     */
    private static final int[] BOTTOM_STANDARD = {67, 8, 69, 52};
    /** Function key block, by its rows; -1 leaves a place empty. */
    private static final int[][] BLOCK_EXTENDED = {
            {15, 16, 17}, {32, 33, 34}, {48, 49, 50}, {64, 65, 66}, {71, 72, 73}
    };
    /**
     * Rows 0 to 2 form the cursor cross with COPY at its centre, so the f-keys start at block row
     * 3, level with main row 1.
     */
    private static final int[][] BLOCK_STANDARD = {
            {-1, 65, -1}, {71, 68, 73}, {-1, 72, -1}, {15, 16, 17}, {32, 33, 34}, {48, 49, 50}, {64, 66, 70}
    };

    private static final int KEY_UP_COLOUR = 0xFFD8D4C8, KEY_DOWN_COLOUR = 0xFFFF9A3C,
            BODY_COLOUR = 0xFF2E2E30, FOCUS_COLOUR = 0xFFFFE000;

    /**
     * Always 1024x310; every redraw paints all of it and then hands it to the view through
     * refresh.
     */
    public final Bitmap bitmap;
    /**
     * Toggled by touches on a SHIFT or CONTROL key and cleared by the next released key or a
     * flush; while set, both keys with that code are drawn pressed.
     */
    public boolean shiftPressed, controlPressed;
    /** No key of this keyboard latches ALT; the emulator clears it with the others. */
    public boolean altPressed;
    /**
     * Set only for ordinary keys: press keeps SHIFT and CONTROL out of it and shows them through
     * the latches instead.
     */
    public final boolean[] keyDown = new boolean[keyCodes.length];

    /** 2 for the extended layout, 0 for the standard one. */
    public int layoutType;

    /** Key rectangles in bitmap pixels: standard and extended layout. */
    public final int[] keyX = new int[keyCodes.length], keyY = new int[keyCodes.length],
            keyWidths = new int[keyCodes.length];
    public final int[] keyX6128 = new int[keyCodes.length], keyY6128 = new int[keyCodes.length],
            keyWidths6128 = new int[keyCodes.length];

    /**
     * While sticky (the keyboard is being scrolled) touches press no keys.
     */
    public boolean sticky;

    /** View pixels to keyboard units, after dividing by the density: 1024 units across. */
    public float scaleX, scaleY;

    // TV focus marker
    public int focusRow, focusColumn, focusKey;

    /**
     * Rows and columns the TV keyboard looks keys up by. Function block keys ("num" keys) count
     * their columns within the block; in the standard layout their row is counted from the
     * block's top (the keyboard's row + 2).
     */
    public final boolean[] standardNumKey = new boolean[keyCodes.length], extendedNumKey = new boolean[keyCodes.length];
    /**
     * Filled by build: a main key gets its row 0-4 and its place in the row (counted from one in
     * the extended layout); a function block key gets its block row and its column 0-2.
     */
    public final int[] standardKeyRow = new int[keyCodes.length], standardKeyColumn = new int[keyCodes.length];
    public final int[] extendedKeyRow = new int[keyCodes.length], extendedKeyColumn = new int[keyCodes.length];
    /** Per row (standard: row + 2): column of the function block's start, and first column. */
    public final int[] standardNumOffset = {0, 0, 15, 15, 15, 15, 15};
    public final int[] standardMinColumn = {1, 1, 0, 0, 0, 0, 0};
    public final int[] extendedNumOffset = {15, 15, 14, 13, 4};
    public final int[] extendedMinColumn = {1, 1, 1, 1, 1};

    /** Where the focus marker stands for each key: row and column, per layout. */
    private final int[] standardFocusRow = new int[keyCodes.length], standardFocusColumn = new int[keyCodes.length];
    private final int[] extendedFocusRow = new int[keyCodes.length], extendedFocusColumn = new int[keyCodes.length];

    private final float density;
    private boolean focusVisible;
    private ImageView view;
    /** Key held by each touch pointer, -1 for none. */
    private final int[] touchKeys = new int[16];
    /**
     * These paints are shared by every key drawn, so paintKey sets the text size again for each
     * key, because its shrink-to-fit step changes the size.
     */
    private final Paint keyPaint = new Paint(), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG), focusPaint = new Paint();

    public CpcKeyboard() throws IOException {
        Settings settings = App.getSettings();
        // A system setting containing "464" selects the standard layout; any other value, the
        // default included, selects the extended one.
        layoutType = settings.get(settings.KEY_SYSTEM, "cpc6128").contains("464") ? 0 : 2;
        density = App.getInstance().density;
        // Until attach measures a view, the scale equals the density, so a touch coordinate maps
        // to the same bitmap pixel: x / density * density = x.
        scaleX = density;
        scaleY = density;
        Arrays.fill(touchKeys, -1);

        build(false, keyX, keyY, keyWidths, standardKeyRow, standardKeyColumn, standardNumKey, standardFocusRow, standardFocusColumn);
        build(true, keyX6128, keyY6128, keyWidths6128, extendedKeyRow, extendedKeyColumn, extendedNumKey, extendedFocusRow, extendedFocusColumn);
        focusKey = 0;
        focusRow = focusRows()[0];
        focusColumn = focusColumns()[0];

        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        focusPaint.setColor(FOCUS_COLOUR);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(4);
        bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        redraw();
    }

    private static void build(boolean extended, int[] x, int[] y, int[] widths, int[] rows, int[] columns,
                              boolean[] num, int[] focusRows, int[] focusColumns) {
        // The rows fill the 310-pixel bitmap. The standard layout uses seven rows, its last key
        // running from 2 + 6 x 44 + 2 = 268 down to 308. The extended layout uses five, its last
        // key running from 70 + 4 x 48 + 2 = 264 down to 308.
        int top = extended ? 70 : 2, pitch = extended ? 48 : 44;
        for (int row = 0; row < 5; row++) {
            int[] bottom = extended ? BOTTOM_EXTENDED : BOTTOM_STANDARD;
            // A main row runs over consecutive indices from its first to its last key; row 4 is
            // read from its key and width pairs.
            int count = row < 4 ? MAIN_ROWS[row][1] - MAIN_ROWS[row][0] + 1 : bottom.length / 2;
            int left = 0;
            for (int ordinal = 0; ordinal < count; ordinal++) {
                int key, width;
                if (row < 4) {
                    int[] spec = MAIN_ROWS[row];
                    key = spec[0] + ordinal;
                    // The first key, the last key and the rest take their own widths. For example,
                    // row 1 is 7 + 12 x 4 + 5 = 60 quarters, with RETURN on quarters 55-60, while
                    // row 2 stops at 7 + 11 x 4 + 4 = 55, leaving that span to RETURN's lower
                    // half.
                    width = ordinal == 0 ? spec[2] : key == spec[1] ? spec[4] : spec[3];
                } else {
                    key = bottom[2 * ordinal];
                    width = bottom[2 * ordinal + 1];
                }
                rows[key] = row;
                // Extended main columns count from 1, standard ones from 0.
                columns[key] = extended ? ordinal + 1 : ordinal;
                focusRows[key] = row;
                // the small ENTER sits right of the long space bar, next to the function block
                focusColumns[key] = extended && key == 70 ? 15 : columns[key];
                // Standard main rows sit two pitches lower, so block rows 0 and 1 (up, then left,
                // COPY and right) lie above main row 0, where focus rows -2 and -1 place them.
                place(key, left, width, top + (extended ? row : row + 2) * pitch, x, y, widths);
                left += width;
            }
        }
        int[][] block = extended ? BLOCK_EXTENDED : BLOCK_STANDARD;
        for (int blockRow = 0; blockRow < block.length; blockRow++) {
            for (int column = 0; column < 3; column++) {
                int key = block[blockRow][column];
                if (key == -1) continue;
                num[key] = true;
                rows[key] = blockRow;
                columns[key] = column;
                // Standard block rows shift up by two, so the cursor keys get focus rows -2 and
                // -1, the down arrow gets 0, and each f-key row shares its focus row with the main
                // row beside it.
                focusRows[key] = extended ? blockRow : blockRow - 2;
                // the cursor-up key, alone in its row, takes that row's first column
                focusColumns[key] = extended || blockRow >= 2 ? 16 + column : key == 65 ? 1 : 1 + column;
                // Block columns start at quarters 62, 66 and 70, two quarters right of the
                // 60-quarter main rows.
                place(key, 62 + 4 * column, 4, top + blockRow * pitch, x, y, widths);
            }
        }
    }

    /** Stores a key's rectangle: left and width in quarter keys, top in pixels. */
    private static void place(int key, int left, int width, int top, int[] x, int[] y, int[] widths) {
        // A quarter key is 53/4 pixels after a 22-pixel margin, rounded down after the
        // multiplication. For example, left 4 and width 4 give from 75 and to 128, so x is 77 and
        // the width 49, leaving a 4-pixel gap between neighbours.
        int from = 22 + left * 53 / 4, to = 22 + (left + width) * 53 / 4;
        x[key] = from + 2;
        y[key] = top + 2;
        widths[key] = to - from - 4;
    }

    private int[] focusRows() {
        return layoutType == 2 ? extendedFocusRow : standardFocusRow;
    }

    private int[] focusColumns() {
        return layoutType == 2 ? extendedFocusColumn : standardFocusColumn;
    }

    /** Column of RETURN's lower half in row 2. */
    private int returnColumn() {
        // RETURN ends row 1 at column 13 (standard) or 14 (extended); row 2 has one key fewer, so
        // its next free column is that same one.
        return layoutType == 2 ? 14 : 13;
    }

    private int keyHeight(int key) {
        int height = layoutType == 2 ? 44 : 40;
        // RETURN reaches down to the bottom of the row below: 2 x 40 + 4 = 84 = 44 pitch + 40, and
        // 2 x 44 + 4 = 92 = 48 + 44.
        return key == RETURN ? 2 * height + 4 : height;
    }

    // ------------------------------------------------------------------ drawing

    public void drawBackground(Canvas canvas) {
        canvas.drawColor(BODY_COLOUR);
    }

    /** Draws key i of the standard layout at x, y (bitmap pixels), w wide. */
    public void drawKey(int x, int y, int w, Canvas canvas, int i) {
        paintKey(canvas, i, x, y, w, i == RETURN ? 84 : 40);
    }

    /** Draws key i of the extended layout at x, y (bitmap pixels), w wide. */
    public void drawKey6128(int x, int y, int w, Canvas canvas, int i) {
        paintKey(canvas, i, x, y, w, i == RETURN ? 92 : 44);
    }

    private void paintKey(Canvas canvas, int i, int x, int y, int w, int h) {
        // A modifier is drawn pressed through its latch, since press never sets keyDown for codes
        // 16 and 17.
        boolean down = keyDown[i] || keyCodes[i] == 16 && shiftPressed || keyCodes[i] == 17 && controlPressed;
        keyPaint.setColor(down ? KEY_DOWN_COLOUR : KEY_UP_COLOUR);
        canvas.drawRect(x, y, x + w, y + h, keyPaint);
        String label = LABELS[i];
        // SHIFTED is indexed like LABELS; a blank there means a single-line label, which may be
        // shrunk to fit.
        if (SHIFTED.charAt(i) != ' ') {
            // symbol keys show their shifted symbol above
            textPaint.setTextSize(15);
            canvas.drawText(SHIFTED.substring(i, i + 1), x + w / 2f, y + h / 2f - 4, textPaint);
            canvas.drawText(label, x + w / 2f, y + h / 2f + 14, textPaint);
        } else if (!label.isEmpty()) {
            textPaint.setTextSize(18);
            float textWidth = textPaint.measureText(label);
            // The size shrinks proportionally to fit with 3 pixels to spare on each side; for
            // example, a label measuring 60 in a 49-wide key drops to 18 x 43 / 60 = 12.9.
            if (textWidth > w - 6) textPaint.setTextSize(18 * (w - 6) / textWidth);
            // Placing the baseline a third of the text size below the centre makes the letters sit
            // roughly centred.
            canvas.drawText(label, x + w / 2f, y + h / 2f + textPaint.getTextSize() / 3, textPaint);
        }
        if (focusVisible && i == focusKey) canvas.drawRect(x + 2, y + 2, x + w - 2, y + h - 2, focusPaint);
    }

    private void redraw() {
        Canvas canvas = new Canvas(bitmap);
        drawBackground(canvas);
        for (int i = 0; i < keyCodes.length; i++) {
            if (layoutType == 2) drawKey6128(keyX6128[i], keyY6128[i], keyWidths6128[i], canvas, i);
            else drawKey(keyX[i], keyY[i], keyWidths[i], canvas, i);
        }
        refresh();
    }

    /** Shows the bitmap in the attached view, on its thread. */
    public void refresh() {
        // The field is read once, so an attach(null) on another thread between the check and the
        // post cannot leave a null view.
        ImageView view = this.view;
        if (view != null) view.post(new BitmapSetTask(this, view));
    }

    /**
     * Shows this keyboard in the view; null detaches it. A view already laid out gives the scale
     * (a {@link cyrovio.azimuth.ui.emu.CpcKeyboardImageView} also follows later size changes).
     */
    public synchronized void attach(ImageView view) throws IOException {
        this.view = view;
        if (view == null) return;
        // A view not laid out yet keeps the previous scale. For example, 512 pixels wide at
        // density 2 is 256 across, so scaleX is 4, and a touch at x 256 maps to 256 / 2 x 4 = 512,
        // the middle.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            scaleX = WIDTH / (view.getWidth() / density);
            scaleY = HEIGHT / (view.getHeight() / density);
        }
        redraw();
    }

    // ------------------------------------------------------------------ keys

    private static void send(int keyCode, boolean down) {
        Emulator emulator = Emulator.current();
        // Without a running emulator or computer the key is dropped, while keyDown and the latches
        // still change.
        if (emulator == null || emulator.computer == null) return;
        if (down) emulator.computer.keyPressed(keyCode);
        else emulator.computer.keyReleased(keyCode);
    }

    /** @return the key at a point in keyboard units, -1 for none */
    private int keyAtPoint(float x, float y) {
        boolean extended = layoutType == 2;
        for (int i = 0; i < keyCodes.length; i++) {
            int left = extended ? keyX6128[i] : keyX[i], top = extended ? keyY6128[i] : keyY[i];
            int width = extended ? keyWidths6128[i] : keyWidths[i];
            // Rectangles exclude the 2-pixel margins, so touches between keys find nothing;
            // RETURN's test uses its double height.
            if (x >= left && x < left + width && y >= top && y < top + keyHeight(i)) return i;
        }
        return -1;
    }

    /**
     * Presses a touched key. SHIFT and CONTROL latch: a touch turns them on or off, and they are
     * released with the next key.
     */
    private void press(int key, int pointer) {
        int code = keyCodes[key];
        // SHIFT and CONTROL are not recorded in touchKeys, so lifting the finger leaves the latch
        // as it is.
        if (code == 16) {
            shiftPressed = !shiftPressed;
            send(16, shiftPressed);
        } else if (code == 17) {
            controlPressed = !controlPressed;
            send(17, controlPressed);
        } else {
            keyDown[key] = true;
            // The key is remembered per pointer, so that finger's lift releases this key even
            // after the finger has slid onto another.
            touchKeys[pointer] = key;
            send(code, true);
        }
    }

    private void release(int key) {
        keyDown[key] = false;
        send(keyCodes[key], false);
        // The key goes up before the latched modifiers, so the computer sees it released while
        // they are still held.
        if (shiftPressed) {
            shiftPressed = false;
            send(16, false);
        }
        if (controlPressed) {
            controlPressed = false;
            send(17, false);
        }
    }

    /**
     * A touch presses the key under it and its lift releases it; a cancel releases every touched
     * key. The view may be null (TV): the coordinates are then the bitmap's view pixels as well.
     */
    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        int index = event.getActionIndex();
        // Pointer ids index touchKeys; ids of 16 or more are ignored for both press and release.
        int pointer = event.getPointerId(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Sticky blocks only presses, so a key held before scrolling began is still
                // released by its lift.
                if (sticky || pointer >= touchKeys.length) return true;
                // View pixels become bitmap units: divide by the density, then multiply by the
                // scale that attach measured.
                int key = keyAtPoint(event.getX(index) / density * scaleX, event.getY(index) / density * scaleY);
                if (key == -1) return true;
                press(key, pointer);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A lift with no recorded key, such as after SHIFT, CONTROL, a miss or a flush,
                // does nothing.
                if (pointer >= touchKeys.length || touchKeys[pointer] == -1) return true;
                release(touchKeys[pointer]);
                touchKeys[pointer] = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Releases every touched key but leaves the latched modifiers; updateKeys does the
                // redraw.
                updateKeys(false);
                return true;
            // Moves and other actions do nothing, so sliding a finger keeps the key it first
            // pressed; returning true still keeps the gesture's events coming here.
            default:
                return true;
        }
        redraw();
        return true;
    }

    /** Sets every key held by a touch down or up on the computer; up also forgets the touches. */
    public synchronized void updateKeys(boolean down) {
        // Latched modifiers are not touched. With down true the keys stay recorded, so a later
        // call with false can still release them.
        for (int pointer = 0; pointer < touchKeys.length; pointer++) {
            int key = touchKeys[pointer];
            if (key == -1) continue;
            keyDown[key] = down;
            send(keyCodes[key], down);
            if (!down) touchKeys[pointer] = -1;
        }
        redraw();
    }

    /**
     * Clears every key drawn as pressed and the latched modifiers.
     *
     * @param release also release them on the computer
     */
    public synchronized void flush(boolean release) {
        // Covers every key drawn pressed, however it was pressed; without release the computer is
        // not told, and only the drawing changes.
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyDown[i]) {
                keyDown[i] = false;
                if (release) send(keyCodes[i], false);
            }
        }
        Arrays.fill(touchKeys, -1);
        // Latched modifiers are released on the computer before their flags are cleared.
        if (release && shiftPressed) send(16, false);
        if (release && controlPressed) send(17, false);
        shiftPressed = false;
        controlPressed = false;
        altPressed = false;
        redraw();
    }

    // ------------------------------------------------------------------ TV focus

    public synchronized void showFocus(boolean show) {
        focusVisible = show;
        redraw();
    }

    /** @return the focused key's rectangle in view pixels */
    public Rect getFocusRect() {
        boolean extended = layoutType == 2;
        int i = focusKey;
        int left = extended ? keyX6128[i] : keyX[i], top = extended ? keyY6128[i] : keyY[i];
        int width = extended ? keyWidths6128[i] : keyWidths[i];
        // The inverse of the touch mapping, rounded: bitmap units x density / scale. For example,
        // left 77 with density 2 and scale 4 gives 38.5, which rounds to 39.
        return new Rect(Math.round(left * density / scaleX), Math.round(top * density / scaleY),
                Math.round((left + width) * density / scaleX), Math.round((top + keyHeight(i)) * density / scaleY));
    }

    /** @return the row above (-1) or below (+1) the focused one */
    public int moveRow(int direction) {
        // No bounds check: the valid rows are -2 to 4 in the standard layout and 0 to 4 in the
        // extended one.
        return focusRow + direction;
    }

    /**
     * @return the column of the key in a row nearest across to the focused key; on a tie the one
     * further in the direction of the move (-1 up, +1 down)
     */
    public int columnInRow(int row, int direction) {
        // Compares horizontal key centres, not column numbers, since columns of different rows
        // don't line up. For example, in the standard layout moving up from the down arrow (column
        // 17) finds COPY (column 2), whose centre it shares.
        float centre = centreOf(focusKey);
        int best = focusColumn;
        float bestDistance = Float.MAX_VALUE;
        int[] rows = focusRows(), columns = focusColumns();
        // The extra pass stands for RETURN's lower half in row 2, at returnColumn and with
        // RETURN's own centre, as the tables list RETURN only in row 1.
        for (int i = 0; i <= keyCodes.length; i++) {
            int key = i < keyCodes.length ? i : RETURN;
            int keyRow = i < keyCodes.length ? rows[i] : 2, column = i < keyCodes.length ? columns[i] : returnColumn();
            if (keyRow != row) continue;
            float distance = Math.abs(centreOf(key) - centre);
            if (distance < bestDistance || distance == bestDistance && (column > best) == (direction > 0)) {
                best = column;
                bestDistance = distance;
            }
        }
        return best;
    }

    private float centreOf(int key) {
        return layoutType == 2 ? keyX6128[key] + keyWidths6128[key] / 2f : keyX[key] + keyWidths[key] / 2f;
    }

    /** @return the column of the next key left (-1) or right (+1) in the focused row, or one column further */
    public int moveColumn(int direction) {
        // When no key lies that way, the result is simply one column further, possibly outside the
        // row.
        int best = focusColumn + direction, max = maxColumn(focusRow);
        boolean found = false;
        for (int column = 0; column <= max; column++) {
            // keyAt counts from one, hence column + 1; places not strictly on the side of the move
            // are skipped. For example, in extended row 4, moving right from the space bar at
            // column 3 skips the empty columns 4-14 and lands on ENTER at 15.
            if (keyAt(focusRow, column + 1) == -1 || (column - focusColumn) * direction <= 0) continue;
            if (!found || Math.abs(column - focusColumn) < Math.abs(best - focusColumn)) best = column;
            found = true;
        }
        return best;
    }

    /** @return the last column holding a key in a row */
    public int maxColumn(int row) {
        // RETURN's lower half is not in the tables, so row 2 starts from its column; a row with no
        // keys gives -1.
        int max = row == 2 ? returnColumn() : -1;
        int[] rows = focusRows(), columns = focusColumns();
        for (int i = 0; i < keyCodes.length; i++) {
            if (rows[i] == row) max = Math.max(max, columns[i]);
        }
        return max;
    }

    /**
     * @param count the column counted from one
     * @return the key at that place of a row (RETURN's lower half included), -1 for none
     */
    public int keyAt(int row, int count) {
        int column = count - 1;
        // RETURN is checked first because the tables list it only in row 1.
        if (row == 2 && column == returnColumn()) return RETURN;
        int[] rows = focusRows(), columns = focusColumns();
        for (int i = 0; i < keyCodes.length; i++) {
            if (rows[i] == row && columns[i] == column) return i;
        }
        return -1;
    }
}
