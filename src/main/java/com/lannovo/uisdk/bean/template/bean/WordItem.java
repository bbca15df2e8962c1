/*
 * Holds one caption's text, style and placement as plain fields and moves them between
 * config.json, a CaptionItem and the template folder. readJson and toJson mirror each other key
 * for key. getData builds a CaptionItem for the editor, and setData takes one back but leaves the
 * flower fields to setFlower. moveFile copies the font file and the flower folder into the
 * template being made and rewrites both paths to relative ones, so a toJson called after it writes
 * the relative paths.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.CaptionItem;
import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.model.flower.Flower;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * One caption item of a template text element: its text and look, the font file and flower folder
 * it uses (relative to the template folder in the template JSON).
 */
public class WordItem {
    private static final String KEY_TEXT = "text";
    private static final String KEY_HINT = "hint";
    private static final String KEY_FONT = "fontPath";
    private static final String KEY_FONT_SIZE = "fontSize";
    private static final String KEY_TEXT_COLOR = "textColor";
    private static final String KEY_BG_COLOR = "backgroundColor";
    private static final String KEY_SHOW = "showRectF";
    private static final String KEY_ALIGN_HOR = "alignHor";
    private static final String KEY_ALIGN_VER = "alignVer";
    private static final String KEY_VERTICAL = "vertical";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_BOLD = "bold";
    private static final String KEY_ITALIC = "italic";
    private static final String KEY_UNDERLINE = "underline";
    private static final String KEY_FLOWER = "flowerPath";
    private static final String KEY_FLOWER_CATEGORY = "flowerCategoryId";
    private static final String KEY_FLOWER_RESOURCE = "flowerResourceId";

    public String text;
    public String hint;
    public String fontPath;
    public float fontSize;
    public int textColor;
    public int backgroundColor;
    /**
     * The field is final and read into in place, so readJson keeps any show values the JSON leaves
     * out.
     */
    public final SizeInfo showInfo = new SizeInfo();
    public int alignHor;
    public int alignVer;
    public int vertical;
    public int angle;
    /**
     * Starts fully opaque; readJson also defaults a missing alpha to 1.
     */
    public float alpha = 1f;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    /** The flower folder; a category of "-1" means no flower. */
    public String flowerPath;
    /**
     * Starts at "-1", meaning no flower, the same value that readJson and setFlower(null) use.
     */
    public String flowerCategoryId = "-1";
    public String flowerResourceId;

    public boolean readJson(JSONObject json) {
        if (json == null) return false;
        // optString turns a missing text, hint, font or flower key into an empty string, not null;
        // moveFile and getData both treat an empty font path as absent.
        text = json.optString(KEY_TEXT);
        hint = json.optString(KEY_HINT);
        fontPath = json.optString(KEY_FONT);
        fontSize = (float) json.optDouble(KEY_FONT_SIZE, 0);
        textColor = json.optInt(KEY_TEXT_COLOR);
        backgroundColor = json.optInt(KEY_BG_COLOR);
        // A missing showRectF hands null to SizeInfo.readJson, which leaves the place unchanged.
        showInfo.readJson(json.optJSONObject(KEY_SHOW));
        alignHor = json.optInt(KEY_ALIGN_HOR);
        alignVer = json.optInt(KEY_ALIGN_VER);
        vertical = json.optInt(KEY_VERTICAL);
        angle = json.optInt(KEY_ANGLE);
        alpha = (float) json.optDouble(KEY_ALPHA, 1);
        bold = json.optBoolean(KEY_BOLD);
        italic = json.optBoolean(KEY_ITALIC);
        underline = json.optBoolean(KEY_UNDERLINE);
        flowerPath = json.optString(KEY_FLOWER);
        flowerCategoryId = json.optString(KEY_FLOWER_CATEGORY, "-1");
        flowerResourceId = json.optString(KEY_FLOWER_RESOURCE);
        return true;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TEXT, text);
            json.put(KEY_HINT, hint);
            json.put(KEY_FONT, fontPath);
            json.put(KEY_FONT_SIZE, fontSize);
            json.put(KEY_TEXT_COLOR, textColor);
            json.put(KEY_BG_COLOR, backgroundColor);
            json.put(KEY_SHOW, showInfo.toJson());
            json.put(KEY_ALIGN_HOR, alignHor);
            json.put(KEY_ALIGN_VER, alignVer);
            json.put(KEY_VERTICAL, vertical);
            json.put(KEY_ANGLE, angle);
            json.put(KEY_ALPHA, alpha);
            json.put(KEY_BOLD, bold);
            json.put(KEY_ITALIC, italic);
            json.put(KEY_UNDERLINE, underline);
            // A null flowerPath or flowerResourceId, as after setFlower(null), is dropped from the
            // output by org.json rather than written.
            json.put(KEY_FLOWER, flowerPath);
            json.put(KEY_FLOWER_CATEGORY, flowerCategoryId);
            json.put(KEY_FLOWER_RESOURCE, flowerResourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The caption item, with the font file resolved against the template folder. */
    public CaptionItem getData(String path) {
        CaptionItem item = new CaptionItem();
        item.setTextContent(text);
        item.setHintContent(hint);
        // Only a non-empty font path is resolved against the template folder path; an empty one
        // leaves the item's font unset.
        if (!TextUtils.isEmpty(fontPath)) item.setFontFile(PathUtils.resolvePath(path, fontPath));
        item.setFontSize(fontSize);
        item.setTextColor(textColor);
        item.setBackgroundColor(backgroundColor);
        // An empty show size leaves the item's own rect in place instead of setting a zero-sized
        // one.
        if (!showInfo.isEmpty()) item.setShowRect(showInfo.getShowRectF());
        item.setAlignment(alignHor, alignVer);
        item.setVertical(vertical);
        item.setAngle(angle);
        item.setAlpha(alpha);
        item.setBold(bold);
        item.setItalic(italic);
        item.setUnderline(underline);
        return item;
    }

    /**
     * The flower fields are not touched here, because setFlower sets them; a null show rect keeps
     * the current place.
     */
    public void setData(CaptionItem item) {
        text = item.getTextContent();
        hint = item.getHintContent();
        fontPath = item.getFontFile();
        fontSize = item.getFontSize();
        textColor = item.getTextColor();
        backgroundColor = item.getBackgroundColor();
        if (item.getShowRect() != null) showInfo.setShowRectF(item.getShowRect());
        alignHor = item.getAlignmentHor();
        alignVer = item.getAlignmentVer();
        vertical = item.getVertical();
        angle = item.getAngle();
        alpha = item.getAlpha();
        bold = item.isBold();
        italic = item.isItalic();
        underline = item.isUnderline();
    }

    public void setFlower(Flower flower) {
        // No flower resets all three fields, with the category back at "-1".
        if (flower == null) {
            flowerPath = null;
            flowerCategoryId = "-1";
            flowerResourceId = null;
        } else {
            flowerPath = flower.getLocalPath();
            flowerCategoryId = flower.getId();
            flowerResourceId = flower.getResourceId();
        }
    }

    /**
     * Copies the font file and the flower folder into directPath and records them relative to
     * localPath (the template folder's name in the export). Returns false when a copy fails.
     */
    public boolean moveFile(String rootPath, String directPath, String localPath) {
        // A font path that is empty or names no existing file is left unchanged and does not fail
        // the move.
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).isFile()) {
            File source = new File(fontPath);
            // The file keeps its name in directPath; a failed copy returns false with fontPath
            // still the old one.
            if (!FileUtils.syncCopyFile(source, new File(directPath, source.getName()), null)) return false;
            // For localPath "word" and a font a.ttf, the kept path becomes word/a.ttf.
            fontPath = localPath + "/" + source.getName();
        }
        if (!TextUtils.isEmpty(flowerPath) && new File(flowerPath).isDirectory()) {
            File source = new File(flowerPath);
            // The flower is a whole folder, copied with its contents; when this copy fails, the
            // font may already have been copied and its path rewritten.
            if (!FileUtils.syncCopyFolder(source, new File(directPath, source.getName()), null)) return false;
            flowerPath = localPath + "/" + source.getName();
        }
        return true;
    }
}
