package com.lannovo.bean.template;

/**
 * The role of a replaceable template slot: background, picture-in-picture, watermark, text, title,
 * cover or ending.
 */
public enum ReplaceType {
    TypeBG, TypePip, TypeWater, TypeWord, TypeTitle, TypeCover, TypeEnding
}
