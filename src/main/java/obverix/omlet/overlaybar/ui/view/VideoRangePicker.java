/*
 * Lets the user pick a trim range of a video file over a strip of eight thumbnails, and drag a red
 * progress thumb inside that range. setVideo reads the key-frame (sync sample) timestamps of the
 * first video track into a sorted set, snaps every RangeBar tick to the nearest of them, and
 * starts a background task that fills the thumbnails. When the bar's indices change, the listener
 * clamps the moved thumb so the kept span stays between the minimum and maximum lengths, then
 * stores the trim start and end in microseconds. The progress thumb is held between those two
 * values. setVideo must run before initRangeBar and enable, because both rely on the tick list and
 * listener it sets.
 */
package obverix.omlet.overlaybar.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import obverix.omlet.ui.view.RangeBar;

public class VideoRangePicker extends RelativeLayout {

    /**
     * Bounds for the RangeBar tick count: a 5 s video still gets 100 ticks, and a 200 s video is
     * capped at 1000.
     */
    private static final int MIN_RANGE_BAR_TICK_COUNT = 100;
    private static final int MAX_RANGE_BAR_TICK_COUNT = 1000;
    private static final int VIDEO_THUMBNAIL_TO_SHOW = 8;
    private static final String TAG = "VideoRangePicker";
    private static final int THUMBNAIL_HEIGHT_DP = 56;
    private static final int SLIDER_WIDTH_DP = 3;
    public interface OnVideoRangePickerChangedListener {
        /**
         * Receives the progress thumb's seek time in milliseconds when a drag ends;
         * onRangeBarIndexChanged fires after the trim start and end have been updated.
         */
        void onThumbChanged(int end);

        void onRangeBarIndexChanged();
    }


    // Need our timestamps sorted to support `floor`
    private TreeSet<Long> mVideoTimeStampsUsSet;
    /**
     * One key-frame timestamp per tick, index-aligned with the RangeBar. When key frames are
     * sparser than ticks, neighbouring ticks repeat the same value, which is why the index math
     * below picks the first or last tick of such a run.
     */
    private ArrayList<Long> mTickTimeStampsUsList;
    private List<ImageView> mThumbnailImageViews;

    private WeakReference<Context> mContextReference;

    private int mSliderChangedColor;

    private ImageView mProgressThumbImageView;
    /**
     * Id of the pointer that pressed the progress thumb; moves are read only from that pointer.
     */
    private int mProgressThumbActivePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Trim bounds in microseconds, taken from tick timestamps; the end becomes the full duration
     * when the right thumb is on the last tick.
     */
    private long mTrimStartUs = 0;
    private long mTrimEndUs = 0;

    private int mRangeBarTickCount = MIN_RANGE_BAR_TICK_COUNT;

    /**
     * Seek target in milliseconds, derived from the progress thumb's pixel position.
     */
    private int mToSeekTimeMs = 0;

    private View mThumbnailSliderTopView;
    private View mThumbnailSliderBottomView;
    private View mThumbnailSliderLeftView;
    private View mThumbnailSliderRightView;
    private View mThumbnailSliderLeftOuterView;
    private View mThumbnailSliderRightOuterView;
    private LinearLayout mThumbnailLinearLayout;
    private RangeBar mRangeBar;

    private long mMinVideoLengthMs;
    private long mMaxVideoLengthMs;
    private long mVideoDurationMs;
    private String mFilePath;
    private OnVideoRangePickerChangedListener mListener;

    public VideoRangePicker(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public VideoRangePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public VideoRangePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    /**
     * The touch and range-bar listeners are attached only here, so drags do nothing until this is
     * called. Call it after setVideo, since both handlers use the listener and tick list set
     * there.
     */
    public void enable() {
        mProgressThumbImageView.setOnTouchListener(mProgressThumbOnTouchListener);
        mRangeBar.setOnRangeBarChangeListener(mRangeBarChangeListener);
    }

    private void initViews(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        mContextReference = new WeakReference<>(context);
        mSliderChangedColor = Color.YELLOW;
        int height = dp(THUMBNAIL_HEIGHT_DP);

        // Children are added in drawing order: thumbnails at the back, then the shades and white
        // frame, the range bar, and the progress thumb on top.
        mThumbnailLinearLayout = new LinearLayout(context);
        mThumbnailImageViews = new ArrayList<>();
        for (int i = 0; i < VIDEO_THUMBNAIL_TO_SHOW; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mThumbnailImageViews.add(imageView);
            mThumbnailLinearLayout.addView(imageView);
        }
        addView(mThumbnailLinearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        // Outer views shade the cut parts; the other four frame the kept range.
        mThumbnailSliderLeftOuterView = addSlider(context, 0x99000000, height);
        mThumbnailSliderRightOuterView = addSlider(context, 0x99000000, height);
        mThumbnailSliderLeftView = addSlider(context, Color.WHITE, height);
        mThumbnailSliderRightView = addSlider(context, Color.WHITE, height);
        mThumbnailSliderTopView = addSlider(context, Color.WHITE, dp(SLIDER_WIDTH_DP));
        mThumbnailSliderBottomView = addSlider(context, Color.WHITE, dp(SLIDER_WIDTH_DP));
        ((LayoutParams) mThumbnailSliderBottomView.getLayoutParams()).topMargin = height - dp(SLIDER_WIDTH_DP);

        mRangeBar = new RangeBar(context);
        mRangeBar.setTickCount(mRangeBarTickCount);
        addView(mRangeBar, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        mProgressThumbImageView = new ImageView(context);
        mProgressThumbImageView.setBackgroundColor(Color.RED);
        addView(mProgressThumbImageView, new LayoutParams(dp(SLIDER_WIDTH_DP) * 2, height));

        // The strip has no width yet, so sizing the thumbnails and placing the sliders waits for
        // the first layout.
        mThumbnailLinearLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(mThumbnailLinearLayoutOnGlobalLayoutListener);
    }

    private int dp(int dp) {
        // Truncates toward zero, e.g. 3 dp at density 1.5 is 4.5 and becomes 4 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private View addSlider(Context context, int color, int height) {
        View view = new View(context);
        view.setBackgroundColor(color);
        // Width 0 keeps the view invisible until placeSlider gives it a span.
        addView(view, new LayoutParams(0, height));
        return view;
    }

    private static void placeSlider(View view, float left, float right) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        // With no layout rules the view sits at the parent's top left, so leftMargin is its x
        // position; both floats are truncated.
        params.leftMargin = (int) left;
        params.width = (int) (right - left);
        view.setLayoutParams(params);
    }

    // Slider views follow the thumbs at leftX and rightX, in strip pixels.
    private void moveSliders(float leftX, float rightX) {
        // Example on a 1000 px strip with thumbs at 200 and 600 and 6 px bars: the shades cover
        // 0–200 and 600–1000, the side bars 200–206 and 594–600, and the top and bottom bars
        // 200–600.
        int sliderWidth = dp(SLIDER_WIDTH_DP);
        placeSlider(mThumbnailSliderLeftOuterView, 0, leftX);
        placeSlider(mThumbnailSliderRightOuterView, rightX, mThumbnailLinearLayout.getWidth());
        placeSlider(mThumbnailSliderLeftView, leftX, leftX + sliderWidth);
        placeSlider(mThumbnailSliderRightView, rightX - sliderWidth, rightX);
        placeSlider(mThumbnailSliderTopView, leftX, rightX);
        placeSlider(mThumbnailSliderBottomView, leftX, rightX);
    }

    /**
     * Runs the MediaExtractor scan on the calling thread and reads every sample of the chosen
     * track, so its cost grows with file length.
     */
    public void setVideo(final String filePath,
                                final long videoDurationMs,
                                final long minVideoLengthMs,
                                final long maxVideoLengthMs,
                                final OnVideoRangePickerChangedListener listener) {
        mFilePath = filePath;
        mVideoDurationMs = videoDurationMs;
        mMinVideoLengthMs = minVideoLengthMs;
        mMaxVideoLengthMs = maxVideoLengthMs;
        mListener = listener;

        mVideoTimeStampsUsSet = new TreeSet<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                // Only the first track whose MIME type starts with "video/" is selected; its
                // samples are the ones the loop below walks.
                if (extractor.getTrackFormat(i).getString("mime").startsWith("video/")) {
                    extractor.selectTrack(i);
                    break;
                }
            }
            // A do-while because the extractor already sits on the first sample once a track is
            // selected; calling advance first would skip that sample.
            do {
                // Only sync samples (key frames) are kept, so every tick and trim point lands on a
                // frame a seek can start from.
                if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                    mVideoTimeStampsUsSet.add(extractor.getSampleTime());
                }
            } while (extractor.advance());
        } catch (IOException e) {
            Log.w(TAG, "can't read " + filePath, e);
        } finally {
            // Released in finally so the extractor is freed even when setDataSource throws.
            extractor.release();
        }

        // One tick per 100 ms
        mRangeBarTickCount = (int) Math.max(MIN_RANGE_BAR_TICK_COUNT,
                Math.min(MAX_RANGE_BAR_TICK_COUNT, videoDurationMs / 100));
        // Example: a 30000 ms video gives 300 ticks; 5000 ms gives 50, raised to 100; 200000 ms
        // gives 2000, lowered to 1000.
        mRangeBar.setTickCount(mRangeBarTickCount);
        mTickTimeStampsUsList = new ArrayList<>();
        for (int i = 0; i < mRangeBarTickCount; i++) {
            // Tick i aims at i × duration ÷ tick count and is snapped to the nearest key frame, so
            // the list never decreases and may hold repeats.
            mTickTimeStampsUsList.add(closestTimestampUsOfTimeStampUs(targetUsForIndex(i)));
        }
        // The task reads the same list object that the index math uses.
        new ExtractThumbnailTask(filePath, mTickTimeStampsUsList).execute();
    }

    public void initRangeBar() {
        // The left thumb goes to tick 0 and the right thumb to the farthest tick the maximum
        // length allows. Only the trim end is stored here; the trim start keeps its current value.
        mRangeBar.updateThumbIndices(0, getAllowedMaxRightIndex(0));
        setTrimEndUsForIndex(getAllowedMaxRightIndex(0));
    }

    public int getRangeBarLeftIndex() {
        return mRangeBar.getLeftIndex();
    }

    public int getRangeBarRightIndex() {
        return mRangeBar.getRightIndex();
    }

    public void updateRangeBarThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        mRangeBar.updateThumbIndices(leftThumbIndex, rightThumbIndex);
    }

    public long getTrimStartUs() {
        return mTrimStartUs;
    }

    /**
     * Stores the value only; the range bar and sliders do not move, and the next index change
     * overwrites it.
     */
    public void setTrimStartUs(long trimStartUs) {
        mTrimStartUs = trimStartUs;
    }

    public long getTrimEndUs() {
        return mTrimEndUs;
    }

    public void setTrimEndUs(long trimEndUs) {
        mTrimEndUs = trimEndUs;
    }

    public int getToSeekTime() {
        return mToSeekTimeMs;
    }

    public void setToSeekTime(int toSeekTime) {
        mToSeekTimeMs = toSeekTime;
    }

    /**
     * An inner class so onProgressUpdate can write into this picker's thumbnail views on the UI
     * thread.
     */
    private class ExtractThumbnailTask extends AsyncTask<Void, Integer, Void> {
        private static final int IMAGE_FADE_IN_ANIMATION_DURATION_MS = 400;
        private static final int BITMAP_SCALED_WIDTH = 360;

        private String mVideoPath;
        private List<Bitmap> mBitmaps;
        private List<Long> mTimestampsUs;

        public ExtractThumbnailTask(String videoPath, List<Long> timestampsUs) {
            mVideoPath = videoPath;
            mTimestampsUs = timestampsUs;
            mBitmaps = new ArrayList<>();
        }

        // One frame per shown thumbnail, at evenly spaced tick timestamps.
        @Override
        protected Void doInBackground(Void... params) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mVideoPath);
                for (int i = 0; i < VIDEO_THUMBNAIL_TO_SHOW && !isCancelled(); i++) {
                    // Samples the tick list at evenly spaced indices, e.g. with 300 ticks: 0, 37,
                    // 75, 112, 150, 187, 225, 262.
                    long timeUs = mTimestampsUs.get(i * mTimestampsUs.size() / VIDEO_THUMBNAIL_TO_SHOW);
                    Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // Scales to 360 px wide, keeping the aspect ratio with integer division, e.g.
                    // 1920×1080 becomes 360×202. A null frame stays null and that thumbnail shows
                    // no image.
                    mBitmaps.add(frame == null ? null : Bitmap.createScaledBitmap(frame, BITMAP_SCALED_WIDTH,
                            frame.getHeight() * BITMAP_SCALED_WIDTH / frame.getWidth(), true));
                    // Each thumbnail is shown as soon as it is decoded rather than after all
                    // eight.
                    publishProgress(i);
                }
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    Log.w(TAG, "release", e);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the thumbnail index, which is also the index of the bitmap just added.
            ImageView imageView = mThumbnailImageViews.get(values[0]);
            imageView.setImageBitmap(mBitmaps.get(values[0]));
            // Starts transparent and fades to opaque over 400 ms.
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f).setDuration(IMAGE_FADE_IN_ANIMATION_DURATION_MS);
        }
    }

    private long closestTimestampUsOfTimeStampUs(long timeStampUs) {
        Long lower = mVideoTimeStampsUsSet.floor(timeStampUs);
        Long higher = mVideoTimeStampsUsSet.ceiling(timeStampUs);
        // Picks the nearer neighbour and the lower one on a tie: with key frames at 0 and
        // 2,000,000 µs, a target of 1,000,000 is equally far from both and maps to 0. With no key
        // frame at or below the target, the higher one is used.
        if (lower == null || (higher != null && higher - timeStampUs < timeStampUs - lower)) {
            return higher;
        }
        return lower;
    }

    // Keeps the progress thumb between the trim start and end, in strip pixels.
    public void updateProgressThumbPosition(RelativeLayout.LayoutParams thumbParams) {
        // Example: a 1000 px strip and a 20000 ms video give 0.00005 px per µs, so a trim of
        // 2,000,000 to 10,000,000 µs allows margins 100 to 500. The lower bound rounds up so the
        // thumb never sits left of the trim start.
        double usToPx = mThumbnailLinearLayout.getWidth() / (mVideoDurationMs * 1000.0);
        int min = (int) Math.ceil(mTrimStartUs * usToPx);
        int max = (int) (mTrimEndUs * usToPx);
        thumbParams.leftMargin = Math.max(min, Math.min(max, thumbParams.leftMargin));
        mProgressThumbImageView.setLayoutParams(thumbParams);
    }

    private View.OnTouchListener mProgressThumbOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Records the first pointer; moves from any other pointer are ignored.
                    mProgressThumbActivePointerId = event.getPointerId(0);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int pointerIndex = event.findPointerIndex(mProgressThumbActivePointerId);
                    if (pointerIndex < 0) {
                        return false;
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // x is relative to the thumb, whose left edge is at leftMargin.
                    params.leftMargin += (int) event.getX(pointerIndex);
                    // Clamped to the trim span before the seek time is read back from the margin.
                    updateProgressThumbPosition(params);
                    // 250 px on a 1000 px strip of a 20000 ms video gives 5000 ms; the multiply is
                    // done in long arithmetic before the divide.
                    mToSeekTimeMs = (int) (params.leftMargin * mVideoDurationMs / mThumbnailLinearLayout.getWidth());
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mProgressThumbActivePointerId = MotionEvent.INVALID_POINTER_ID;
                    // The listener hears the new seek time only when the finger lifts or the
                    // gesture is cancelled, not on each move.
                    mListener.onThumbChanged(mToSeekTimeMs);
                    return true;
                default:
                    return false;
            }
        }
    };

    public void updateProgressThumbPosition(float position) {
        RelativeLayout.LayoutParams progressThumbParams =
                (RelativeLayout.LayoutParams) mProgressThumbImageView.getLayoutParams();
        // position is a fraction of the strip width, e.g. 0.25 on 1000 px gives margin 250, which
        // is then clamped to the trim span.
        progressThumbParams.leftMargin = (int) (mThumbnailLinearLayout.getWidth() * position);

        updateProgressThumbPosition(progressThumbParams);
    }

    private ViewTreeObserver.OnGlobalLayoutListener mThumbnailLinearLayoutOnGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Global layout fires repeatedly; the first pass with a non-zero width does the work
            // and then removes the listener, so this runs once.
            int width = mThumbnailLinearLayout.getWidth();
            if (width == 0) {
                return;
            }
            mThumbnailLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            for (ImageView imageView : mThumbnailImageViews) {
                // Each thumbnail gets an equal share, e.g. 1003 px gives 125 px each and leaves 3
                // px unfilled.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        width / VIDEO_THUMBNAIL_TO_SHOW, mThumbnailLinearLayout.getHeight()));
            }
            // Ticks 0 to count − 1 span the whole width, so the spacing is width ÷ (count − 1);
            // with 100 ticks on 990 px, each tick is 10 px.
            float tickWidth = width / (float) (mRangeBarTickCount - 1);
            moveSliders(mRangeBar.getLeftIndex() * tickWidth, mRangeBar.getRightIndex() * tickWidth);
        }
    };

    private RangeBar.OnRangeBarChangeListener mRangeBarChangeListener = new RangeBar.OnRangeBarChangeListener() {
        int mPreviousLeftIndex = 0;
        // Evaluated once when the picker is constructed, from the tick count at that moment, which
        // is MIN_RANGE_BAR_TICK_COUNT.
        int mPreviousRightIndex = mRangeBarTickCount - 1;

        // The moved thumb is pulled back to keep the range within the min and max lengths.
        @Override
        public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
            int left = leftThumbIndex;
            int right = rightThumbIndex;
            // A changed left index means the left thumb moved; otherwise the right thumb is
            // treated as the moved one.
            if (left != mPreviousLeftIndex) {
                // If the left thumb can't go further right without dropping under the minimum
                // length, it snaps to the rightmost allowed start, the first tick of that
                // timestamp's run. It is then pulled right as far as needed to fit the maximum
                // length.
                if (isShortestAllowedRangeMovingLeft(left, right)) {
                    left = getAllowedMaxLeftIndex(right, true);
                }
                left = Math.max(left, getAllowedMinLeftIndex(right));
            } else {
                // Mirror of the left case: snap to the earliest end allowed by the minimum length,
                // then cap by the maximum length.
                if (isShortestAllowedRangeMovingRight(left, right)) {
                    right = getAllowedMinRightIndex(left, true);
                }
                right = Math.min(right, getAllowedMaxRightIndex(left));
            }
            // The bar is updated only when clamping changed an index.
            if (left != leftThumbIndex || right != rightThumbIndex) {
                rangeBar.updateThumbIndices(left, right);
            }
            // Stored so the next callback can tell which thumb moved.
            mPreviousLeftIndex = left;
            mPreviousRightIndex = right;
            // Trim values are set before the listener is told, so it reads the clamped range.
            setTrimStartUsForIndex(left);
            setTrimEndUsForIndex(right);
            mListener.onRangeBarIndexChanged();
        }

        @Override
        public void onThumbMoveListener(RangeBar rangeBar,
                                     float leftThumbX,
                                     float rightThumbX,
                                     float leftThumbXDelta) {
            // The frame turns yellow on the first drag and stays yellow; nothing in this class
            // sets it back to white.
            moveSliders(leftThumbX, rightThumbX);
            mThumbnailSliderLeftView.setBackgroundColor(mSliderChangedColor);
            mThumbnailSliderRightView.setBackgroundColor(mSliderChangedColor);
            mThumbnailSliderTopView.setBackgroundColor(mSliderChangedColor);
            mThumbnailSliderBottomView.setBackgroundColor(mSliderChangedColor);
        }
    };

    /**
     * region RangeBar validation math
     */

    // Maximum [rightIndex] value allowed for a valid range
    // Depends on [leftIndex], MAX_VIDEO_LENGTH and the number of ticks
    private int getAllowedMaxRightIndex(int leftIndex) {
        // Example: a maximum of 15000 ms and a left tick at 2,000,000 µs give an end of 17,000,000
        // µs. If the video is longer, that end is floored to a key frame and the last tick holding
        // it is returned; otherwise the last tick is returned.
        long startValueUs = mTickTimeStampsUsList.get(leftIndex);
        // End sample that will produce a range = MAX_VIDEO_LENGTH
        long trimEndUs = startValueUs + (mMaxVideoLengthMs * 1000);

        int rightIndex;

        // Can't be further than last tick (right-most).
        // Can't trim beyond duration.
        if (trimEndUs >= mVideoDurationMs * 1000) {
            rightIndex = mRangeBarTickCount - 1;
        } else {
            // floor can't be null here, because startValueUs is itself a key frame in the set and
            // isn't above trimEndUs.
            trimEndUs = mVideoTimeStampsUsSet.floor(trimEndUs);

            rightIndex = indexOfClosestValueInTickTimeStampsList(trimEndUs, false, false);


        }
        return rightIndex;
    }

    // Minimum [rightIndex] value allowed for a valid range,
    //  optionally moved to the last tick holding the same timestamp
    private int getAllowedMinRightIndex(int leftIndex, boolean goLastAppeared) {
        // Finds the first tick at or above left + minimum length, reported as the last tick
        // holding that timestamp; the last tick if none is that late.
        long leftValueUs = mTickTimeStampsUsList.get(leftIndex);
        long trimEndUs = leftValueUs + (mMinVideoLengthMs * 1000);

        int rightIndex = indexOfClosestValueInTickTimeStampsList(trimEndUs, true, false);

        // Skip forward over ticks sharing the same timestamp
        if (goLastAppeared) {
            while (rightIndex < mTickTimeStampsUsList.size() - 1
                    && mTickTimeStampsUsList.get(rightIndex).equals(mTickTimeStampsUsList.get(rightIndex+1))) {
                rightIndex = rightIndex + 1;
            }
        }
        return rightIndex;
    }

    // Maximum [leftIndex] value allowed for a valid range,
    //  optionally moved to the first tick holding the same timestamp
    private int getAllowedMaxLeftIndex(int rightIndex, boolean goFirstAppeared) {
        long rightValueUs = mTickTimeStampsUsList.get(rightIndex);
        // Example: a right tick at 10,000,000 µs and a minimum of 3000 ms give 7,000,000 µs. The
        // last tick at or below that is found and reported as the first tick of its run; a start
        // below zero returns tick 0.
        long trimStartUs = rightValueUs - (mMinVideoLengthMs * 1000);

        // Can't be further than first tick (left-most).
        if (trimStartUs < 0) {
            return 0;
        }

        int leftIndex = indexOfClosestValueInTickTimeStampsList(trimStartUs, false, true);

        if (goFirstAppeared) {
            leftIndex = mTickTimeStampsUsList.indexOf(mTickTimeStampsUsList.get(leftIndex));
        }
        return leftIndex;
    }

    // Minimum [leftIndex] value allowed for a valid range
    // Depends on [rightIndex], MAX_VIDEO_LENGTH
    private int getAllowedMinLeftIndex(int rightIndex) {

        long trimRightUs;
        // Near the right end the span is measured from the full duration rather than the last key
        // frame.
        if (isRightMostTicks(rightIndex)) {
            trimRightUs = mVideoDurationMs * 1000;

        } else {
            trimRightUs = mTickTimeStampsUsList.get(rightIndex);
        }

        // Limit range size to MAX_VIDEO_LENGTH
        long trimLeftUs  = trimRightUs - (mMaxVideoLengthMs * 1000);

        // ceiling rounds the earliest start up to a key frame so the span can't exceed the
        // maximum. The tick at or below it is then reported as the first tick of its run.
        trimLeftUs = mVideoTimeStampsUsSet.ceiling(trimLeftUs);
        return indexOfClosestValueInTickTimeStampsList(trimLeftUs, false, true);
    }


    /**
     * region Helpers
     */

    // Duration in US. Can be used to test if it exceeds boundaries.
    private long getTargetTrimDurationUs(int leftIndex, int rightIndex) {
        // Measured between tick timestamps, which are key frames, not between the ticks' target
        // times.
        return mTickTimeStampsUsList.get(rightIndex) - mTickTimeStampsUsList.get(leftIndex);
    }

    // Whether rightIndex falls within the last few ticks.
    private boolean isRightMostTicks(int rightIndex) {
        // tickCount / 200 uses integer division: 100 ticks count only index 99, and 1000 ticks
        // count 994 to 999.
        return rightIndex >= mRangeBarTickCount - 1 - mRangeBarTickCount / 200;
    }

    private boolean isShortestAllowedRangeMovingRight(int leftIndex, int rightIndex) {
        // First occurrence. `IndexOf` will pick first occurrence.
        int possibleSmallerRightIndex = mTickTimeStampsUsList.indexOf(mTickTimeStampsUsList.get(rightIndex)) - 1;

        // True when stepping the right thumb back past its run would leave less than the minimum,
        // i.e. right is already at its shortest allowed end.
        return possibleSmallerRightIndex < 0 || getTargetTrimDurationUs(leftIndex, possibleSmallerRightIndex) < (mMinVideoLengthMs * 1000);
    }

    private boolean isShortestAllowedRangeMovingLeft(int leftIndex, int rightIndex) {
        // Stays the last tick when no later tick has a different timestamp.
        int possibleBiggerLeftIndex = mRangeBarTickCount-1;
        for (int i=leftIndex; i<mTickTimeStampsUsList.size()-1; i++) {
            if (! (mTickTimeStampsUsList.get(i).equals(mTickTimeStampsUsList.get(i + 1)))) {
                possibleBiggerLeftIndex = i+1;
                break;
            }
        }
        // True when moving left past its run would leave less than the minimum.
        return getTargetTrimDurationUs(possibleBiggerLeftIndex, rightIndex) < (mMinVideoLengthMs * 1000);
    }

    // Get start US for index of the ticks, based on tick count.
    private long targetUsForIndex(int index) {
        // Example: 30000 ms and 300 ticks give 100 ms per tick, so index 10 targets 1,000,000 µs.
        // The last tick targets 29,900,000, short of the end, which setTrimEndUsForIndex makes up
        // for.
        return (long)((mVideoDurationMs / ((double)mRangeBarTickCount)) * index * 1000);
    }

    private void setTrimStartUsForIndex(int index) {
        mTrimStartUs = mTickTimeStampsUsList.get(index);
    }

    private void setTrimEndUsForIndex(int index) {
        // The last tick stands for the whole duration, so a trim ending there keeps the tail after
        // the final key frame.
        if (index >= mRangeBarTickCount - 1) {
            mTrimEndUs = mVideoDurationMs * 1000;
        } else {
            mTrimEndUs = mTickTimeStampsUsList.get(index);
        }
    }

    // The tick holding targetUs, else the nearest above (goHigher) or below, clamped to the
    // list; among ticks sharing its timestamp the first (goFirstAppeared) or the last.
    private int indexOfClosestValueInTickTimeStampsList(long targetUs, boolean goHigher, boolean goFirstAppeared) {
        int size = mTickTimeStampsUsList.size();
        int index = goHigher ? size - 1 : 0;
        // Scans upward from tick 0 when goHigher, else downward from the end. E.g. ticks [0, 0, 2
        // s, 2 s, 4 s] with a target of 3 s and goHigher false stop at index 3, reported as 2 or 3
        // depending on goFirstAppeared.
        for (int i = 0; i < size; i++) {
            int j = goHigher ? i : size - 1 - i;
            long value = mTickTimeStampsUsList.get(j);
            if (goHigher ? value >= targetUs : value <= targetUs) {
                index = j;
                break;
            }
        }
        Long found = mTickTimeStampsUsList.get(index);
        return goFirstAppeared ? mTickTimeStampsUsList.indexOf(found) : mTickTimeStampsUsList.lastIndexOf(found);
    }
}
