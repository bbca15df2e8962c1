/*
 * Edits one caption of the image info through four pages chosen in a radio group. onCreate makes
 * or backs up the caption and hands it to the drag handler. The views then feed typed text, bubble
 * picks and the style and flower pages' callbacks into the caption's label, redrawing after each
 * change. The style and flower pages are new child fragments each time they are shown. Cancel
 * restores the backup or drops the new caption.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.caption.CaptionItem;
import com.bumptech.glide.Glide;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.StyleAdapter;
import com.lannovo.uisdk.bean.model.StyleInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.model.flower.Flower;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.data.vm.SubBublleVM;
import com.lannovo.uisdk.fragment.main.Type;
import com.lannovo.uisdk.fragment.sub.FlowerFragment;
import com.lannovo.uisdk.fragment.sub.StyleFragment;
import com.lannovo.uisdk.listener.FlowerSelectListener;
import com.lannovo.uisdk.listener.IEditCallback;
import com.lannovo.uisdk.util.helper.StyleDownloadManager;

import java.util.List;

/**
 * The text panel on a caption: its text page (what is typed goes into the caption), style page,
 * bubble page (the server's bubbles) and flower page. It opens at the page of its Type; a null
 * caption is a new one, put on the picture with the hint as its text. Sure keeps the caption,
 * cancel puts it back as it was (a new one leaves the picture).
 */
public class SubtitleFragment extends BaseFragment implements StyleFragment.StyleListener, FlowerSelectListener {
    /** The bubbles' sort and material type on the server. */
    private static final String BUBBLE_CATEGORY = "16239885";
    private static final String BUBBLE_TYPE = "bubble";

    private EditorController editor;
    private IEditCallback editCallback;
    private WordInfoExt info;
    /** The caption as the panel found it; null for a new one. */
    private WordInfoExt backup;
    private Type menuIndex = Type.MENU_TEXT;
    private StyleAdapter bubbleAdapter;
    private SubBublleVM bubbles;

    public static SubtitleFragment newInstance() {
        Bundle args = new Bundle();
        SubtitleFragment fragment = new SubtitleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setEditInfo(WordInfoExt info) {
        // Set this before onCreate, which takes the backup; if it is left null, onCreate makes a
        // new caption.
        this.info = info;
    }

    public void setMenuIndex(Type menuIndex) {
        // Set this before onViewCreated, which checks the button at this Type's ordinal.
        this.menuIndex = menuIndex;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        editor = (EditorController) context;
        editCallback = (IEditCallback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so editor is already set. A new caption gets one label whose hint
        // is the panel's hint string, is stamped as the latest on top, and is added to the word
        // list at once, so it shows while being edited.
        if (info == null) {
            info = new WordInfoExt();
            CaptionItem item = new CaptionItem();
            item.setHintContent(getString(R.string.lannovo_subtitle_hint));
            info.getCaption().addLabel(item);
            info.setLatestZOrderOnTopTime(System.currentTimeMillis());
            editor.getImageInfo().getWordInfoList().add(info);
        } else {
            backup = info.copy();
        }
        editCallback.getEditDragHandler().setEditWord(info);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_subtitle_layout, container, false);
        EditText text = findView(R.id.et_subtitle);
        // The text is set before the watcher is added, so filling in the starting text does not
        // write it back or redraw.
        text.setText(info.getCaption().getCaptionItem().getTextContent());
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit writes the whole text to the caption and redraws.
                info.getCaption().setText(s.toString());
                editor.updateView();
            }
        });
        bubbleAdapter = new StyleAdapter(getContext(), Glide.with(this));
        RecyclerView bubbleList = findView(R.id.rv_bubble);
        bubbleList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        bubbleList.setAdapter(bubbleAdapter);
        bubbleAdapter.setOnItemSelectedListener((index, style) ->
                StyleDownloadManager.getInstance().download(getContext(), (StyleInfo) style, () -> onBubble((StyleInfo) style)));
        bubbles = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(SubBublleVM.class);
        bubbles.getLiveData().observe(getViewLifecycleOwner(), this::onBubblesLoaded);
        // The style page shows the caption's style once its views are there.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                // The registration passes false for recursive, so only direct children are seen;
                // each new StyleFragment view gets the current caption.
                if (f instanceof StyleFragment) {
                    ((StyleFragment) f).loadWordInfo(info);
                }
            }
        }, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup menu = findView(R.id.rg_subtitle_menu);
        // The listener is set before the check, so the check, when it changes the button, opens
        // that page.
        menu.setOnCheckedChangeListener((group, checkedId) -> showPage(checkedId));
        // In Type's order: MENU_TEXT, ordinal 0, checks rb_sub_text, and MENU_FLOWER, ordinal 3,
        // checks rb_sub_flower. Adding a Type or reordering it means changing this array too.
        int[] pages = {R.id.rb_sub_text, R.id.rb_sub_style, R.id.rb_sub_bubble, R.id.rb_sub_flower};
        menu.check(pages[menuIndex.ordinal()]);
    }

    private void showPage(int id) {
        // Only one page shows: the text box, the bubble list, or the frame shared by the style and
        // flower child pages.
        findView(R.id.et_subtitle).setVisibility(id == R.id.rb_sub_text ? View.VISIBLE : View.GONE);
        findView(R.id.rv_bubble).setVisibility(id == R.id.rb_sub_bubble ? View.VISIBLE : View.GONE);
        findView(R.id.fl_sub_page).setVisibility(id == R.id.rb_sub_style || id == R.id.rb_sub_flower ? View.VISIBLE : View.GONE);
        // Style and flower get a new child fragment each time they open, with this panel as
        // listener. The bubble page asks the server again on every open, and onBubblesLoaded fills
        // it.
        if (id == R.id.rb_sub_style) {
            StyleFragment style = StyleFragment.newInstance();
            style.setStyleListener(this);
            replaceChildFragment(R.id.fl_sub_page, style);
        } else if (id == R.id.rb_sub_flower) {
            FlowerFragment flower = FlowerFragment.newInstance();
            flower.setFlowerListener(this);
            replaceChildFragment(R.id.fl_sub_page, flower);
        } else if (id == R.id.rb_sub_bubble) {
            bubbles.requestBubbles(BUBBLE_CATEGORY, BUBBLE_TYPE);
        }
    }

    private void onBubblesLoaded(List<StyleInfo> list) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            // The bubble the caption already uses is checked; the last match wins, and -1 checks
            // none.
            if (list.get(i).resourceId.equals(info.getResourceId())) {
                index = i;
            }
        }
        bubbleAdapter.setData(list, index);
    }

    private void onBubble(StyleInfo style) {
        // Stores the bubble's sort, resource id and download folder on the caption.
        info.setBubble(style.category, style.resourceId, style.mlocalpath);
        editor.updateView();
    }

    /**
     * The caption's label, which the style and flower callbacks change.
     */
    private CaptionItem item() {
        return info.getCaption().getCaptionItem();
    }

    @Override
    public void onFlowerSelected(Flower flower) {
        info.setFlower(flower);
        // A null flower clears both the flower and the label's effect config.
        item().setEffectConfig(flower == null ? null : flower.getLocalPath());
        editor.updateView();
    }

    @Override
    public void onItalicChanged(boolean italic) {
        item().setItalic(italic);
        editor.updateView();
    }

    @Override
    public void onUnderlineChanged(boolean underline) {
        item().setUnderline(underline);
        editor.updateView();
    }

    @Override
    public void onShadowChanged(int color, float radius, float distance, float angle, float alpha) {
        item().setShadow(color, radius, distance, angle);
        item().setShadowAlpha(alpha);
        editor.updateView();
    }

    /** A horizontal button sets the horizontal alignment; a vertical one (horizontal -1) the vertical. */
    @Override
    public void onAlignChanged(int horizontal, int vertical) {
        CaptionItem item = item();
        // Example: (-1, 2) keeps the horizontal alignment and sets vertical to 2; (1, 5) sets
        // horizontal to 1 and keeps the vertical, ignoring the 5.
        item.setAlignment(horizontal < 0 ? item.getAlignmentHor() : horizontal, horizontal < 0 ? vertical : item.getAlignmentVer());
        editor.updateView();
    }

    @Override
    public void onBoldChanged(boolean bold) {
        item().setBold(bold);
        editor.updateView();
    }

    @Override
    public void onLabelColorChanged(int labelColor) {
        // The label color becomes the caption's background color.
        item().setBackgroundColor(labelColor);
        editor.updateView();
    }

    @Override
    public void onSpacingChanged(float wordKerning, float lineSpace) {
        // Letter spacing and line spacing arrive together from the style page, and both are
        // written each time.
        item().setWordKerning(wordKerning);
        item().setLineSpacing(lineSpace);
        editor.updateView();
    }

    @Override
    public void onStrokeChanged(int color, float width) {
        // Any stroke change also turns the outline on.
        item().setOutline(true);
        item().setOutlineColor(color);
        item().setOutlineWidth(width);
        editor.updateView();
    }

    @Override
    public void onAlphaChanged(float alpha) {
        item().setAlpha(alpha);
        editor.updateView();
    }

    @Override
    public void onColor(int textColor) {
        item().setTextColor(textColor);
        editor.updateView();
    }

    @Override
    public void onSureClicked() {
        callback.onSure();
    }

    @Override
    public void onCancelClicked() {
        // A new caption is removed and the drag handler ends its edit. An existing one is replaced
        // by its backup at the same index, keeping its place in the word list, and the handler
        // then edits the backup.
        List<WordInfoExt> words = editor.getImageInfo().getWordInfoList();
        if (backup == null) {
            words.remove(info);
            editCallback.getEditDragHandler().onSave();
        } else {
            words.set(words.indexOf(info), backup);
            editCallback.getEditDragHandler().setEditWord(backup);
        }
        editor.updateView();
        callback.onCancel();
    }
}
