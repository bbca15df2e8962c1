/*
 * Fragment for hand-marking the areas to erase. A top radio group switches between hand mode,
 * which shows the doodle overlay and enables clearing, and every other choice, which hides the
 * overlay and shows the child panel. A second radio menu picks brush, shape, noose or eraser, and
 * each choice maps to a doodle graph type. setDoodleView schedules initStroke 200 ms later, and
 * initStroke binds the stroke-width seek bar and the paint settings only if both the bar and the
 * doodle view exist by then. Drawing events go to Callback. Confirm asks IDemark to preMask when
 * the doodle view has revocable strokes, and to call onSure otherwise.
 */
package com.lannovo.uisdk.ui.home.erase;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.fragment.helper.StrokeHandler;
import com.lannovo.uisdk.ui.home.erase.callback.Callback;
import com.lannovo.uisdk.ui.home.erase.callback.IDemark;
import com.lannovo.uisdk.widget.ThicknessView;
import com.lannovo.uisdk.widget.doodle.DoodleView;
import com.lannovo.uisdk.widget.doodle.DoodleView.GRAPH_TYPE;
import com.lannovo.uisdk.widget.doodle.bean.Mode;

public class ErasePenFragmentNew extends AbsBaseFragment {
    private Callback mCallback;
    private DoodleView mDoodleView;
    private IDemark mDemark;

    private RadioGroup mRGMenu;

    public void setThicknessView(ThicknessView thicknessView) {
        mThicknessView = thicknessView;
    }

    private ThicknessView mThicknessView;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }


    public void setDoodleView(DoodleView doodleView) {
        mDoodleView = doodleView;
        // The delay lets the fragment build its view so that mBar is set. initStroke is called
        // only from here, so if mBar is still null after 200 ms, the stroke and paint setup never
        // runs.
        new Handler().postDelayed(this::initStroke, 200);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mDemark stays null when the host does not implement IDemark, and back and confirm then
        // notify nobody.
        if (context instanceof IDemark) {
            mDemark = (IDemark) context;
        }
    }

    public boolean isHand() {
        // Returns false until onCreateView has assigned the radio group.
        return mRGMenu != null && mRGMenu.getCheckedRadioButtonId() == R.id.rbEraseHand;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.lannovo_fragment_demark_layout_new, container, false);
        mRGMenu = $(R.id.rgMenuGroup);
        // Any id other than the hand and text buttons gets the same treatment as text mode:
        // clearing is disabled, the doodle overlay is hidden and the child panel is shown.
        mRGMenu.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbEraseHand) {
                mCallback.enableClear(true);
                mDoodleView.setVisibility(View.VISIBLE);
                $(R.id.eraseChild).setVisibility(View.GONE);
                $(R.id.mainLayout).setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.rbEraseText) {
                mCallback.enableClear(false);
                mDoodleView.setVisibility(View.GONE);
                $(R.id.mainLayout).setVisibility(View.GONE);
                $(R.id.eraseChild).setVisibility(View.VISIBLE);
            } else {
                mCallback.enableClear(false);
                mDoodleView.setVisibility(View.GONE);
                $(R.id.mainLayout).setVisibility(View.GONE);
                $(R.id.eraseChild).setVisibility(View.VISIBLE);
            }

        });
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        // Cancel goes through onBackPressed, so it also sends IDemark.onCancel.
        $(R.id.ivCancel).setOnClickListener(v -> onBackPressed());
        $(R.id.ivSure).setOnClickListener(v -> onClickSure());
        mTvTip = $(R.id.tvTip);
        mRgMenu = $(R.id.rgMenu);
        mRgMenu.setOnCheckedChangeListener((group, checkedId)
                -> clickMenu(checkedId));
        mBar = $(R.id.sbStrokeWdith);
        ((TextView) $(R.id.tvPaint)).setText(getString(R.string.lannovo_thickness));
        // The width bar starts at 80 before initStroke attaches the StrokeHandler to it.
        mBar.setProgress(80);
        mLayoutShape = $(R.id.layoutMenuShape);
        mLayoutBrush = $(R.id.layoutMenuBrush);
        // A shape change takes effect on the doodle view at once, without waiting for the menu
        // listener.
        mLayoutShape.setOnCheckedChangeListener((group, checkedId) -> {
            mDoodleView.setGraphType(getShapeType(checkedId));
        });
    }

    private void initStroke() {
        if (mBar != null && mDoodleView != null) {
            mStrokeHandler = new StrokeHandler(mBar, mDoodleView);
            mStrokeHandler.setThicknessView(mThicknessView);
            // The thickness preview is visible only while the width bar is being dragged, from
            // begin until end.
            mStrokeHandler.setCallback(new StrokeHandler.Callback() {

                @Override
                public void begin() {
                    if (mThicknessView != null) {
                        mThicknessView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void factor(float factor) {

                }

                @Override
                public void end(float factor) {
                    if (mThicknessView != null) {
                        mThicknessView.setVisibility(View.GONE);
                    }
                }
            });
            mStrokeHandler.init();


            // The paint is set to red at half alpha so that the marked area stays see-through over
            // the image.
            mDoodleView.setMode(Mode.DOODLE_MODE);
            mDoodleView.setPaintColor(Color.RED);
            mDoodleView.setAlpha(.5f);
            mDoodleView.setEditable(true);
            // Each stroke phase is relayed to Callback, so Callback must be set before the user
            // draws.
            mDoodleView.setCallBack(new DoodleView.DoodleCallback() {
                @Override
                public void onDrawStart() {
                    mCallback.startTouch();
                }

                @Override
                public void onDrawing() {
                    mCallback.moveTouch();
                }

                @Override
                public void onDrawComplete(boolean draw) {
                    mCallback.endTouch();
                }

                @Override
                public void onMsg(String msg) {
                    onToast(msg);
                }

                @Override
                public void onRevertStateChanged(boolean canRevert) {

                }
            });
        }
    }

    public void reset() {

    }

    private StrokeHandler mStrokeHandler;
    private TextView mTvTip;
    private RadioGroup mRgMenu;
    private SeekBar mBar;
    private RadioGroup mLayoutShape;
    private LinearLayout mLayoutBrush;

    private void clickMenu(int clickId) {
        if (clickId == R.id.btnBrush) {
            mTvTip.setText(getString(R.string.lannovo_erase_pen_title));
            mLayoutShape.setVisibility(View.GONE);
            mLayoutBrush.setVisibility(View.VISIBLE);

        } else if (clickId == R.id.btnShape) {
            mTvTip.setText(getString(R.string.lannovo_erase_pen_title_shape));
            mLayoutShape.setVisibility(View.VISIBLE);
            mLayoutBrush.setVisibility(View.GONE);

        } else if (clickId == R.id.btnNoose) {
            mTvTip.setText(getString(R.string.lannovo_erase_pen_title_noose));
            mLayoutShape.setVisibility(View.GONE);
            mLayoutBrush.setVisibility(View.GONE);

        } else if (clickId == R.id.btnEraser) {
            // If there is nothing to erase, the menu falls back to brush. check() fires this
            // listener again with btnBrush, which applies NONE. The outer refreshPen below then
            // reads btnBrush too and applies NONE a second time.
            if (mDoodleView.getRevokeSize() <= 0) {
                mTvTip.setText(getString(R.string.lannovo_erase_pen_title));
                mRgMenu.check(R.id.btnBrush);
            } else {
                mTvTip.setText(getString(R.string.lannovo_erase_pen_title_eraser));
            }
            // The eraser keeps the brush panel visible.
            mLayoutShape.setVisibility(View.GONE);
            mLayoutBrush.setVisibility(View.VISIBLE);
        }
        refreshPen();
    }

    /**
     * Derives the graph type from what the menu currently has checked, not from the id that was
     * clicked.
     */
    private void refreshPen() {
        mDoodleView.setGraphType(getPenType());
    }

    private GRAPH_TYPE getPenType() {
        int clickId = mRgMenu.getCheckedRadioButtonId();
        // LINE is used only when no menu button matches, for example when nothing is checked (id
        // -1).
        GRAPH_TYPE graph_type = GRAPH_TYPE.LINE;
        if (clickId == R.id.btnBrush) {
            graph_type = GRAPH_TYPE.NONE;
        } else if (clickId == R.id.btnShape) {
            // Shape mode reuses the shape sub-group's current selection, the same one its own
            // listener applies.
            graph_type = getShapeType(mLayoutShape.getCheckedRadioButtonId());
        } else if (clickId == R.id.btnNoose) {
            graph_type = GRAPH_TYPE.NOOSE;
        } else if (clickId == R.id.btnEraser) {
            graph_type = GRAPH_TYPE.ERASER;
        }
        return graph_type;
    }

    /**
     * Any id other than round or triangle, including -1 when nothing is checked, gives RECT_FILL.
     */
    private GRAPH_TYPE getShapeType(int checkId) {
        if (checkId == R.id.btnRound) {
            return GRAPH_TYPE.OVAL;

        } else if (checkId == R.id.btnTriangle) {
            return GRAPH_TYPE.TRIANGLE;

        } else {
            return GRAPH_TYPE.RECT_FILL;
        }
    }

    @Override
    public int onBackPressed() {
        // Only a visible fragment sends onCancel, so a back press while the fragment is hidden
        // skips it.
        if (mDemark != null && isVisible()) {
            mDemark.onCancel();
        }
        return super.onBackPressed();
    }

    private void onClickSure() {
        if (mDemark != null) {
            // A positive revoke size means strokes have been drawn, so the mask is previewed
            // first. With no strokes the edit is confirmed directly.
            if (mDoodleView.getRevokeSize() > 0) {
                mDemark.preMask();
            } else {
                mDemark.onSure();
            }
        }
    }


}
