/*
 * Builds a new list of thirteen music effects on each call, each pairing a label from nameS with
 * the ordinal of a MusicFilterType constant, in the order the add calls appear.
 */
package com.dalrivio.veflow.viewmodel.draft

import com.alvaza.models.MusicFilterType
import com.dalrivio.veflow.bean.info.MusicEffectInfo

class MusicEffects {
    /**
     * Labels are matched to filters only by array index, so inserting or removing an entry in
     * nameS shifts every later pairing. Because ordinal is the enum's declaration position,
     * reordering MusicFilterType changes the numbers stored in each MusicEffectInfo even when this
     * code is unchanged.
     */
    fun musicEffects():List<MusicEffectInfo>{
        val nameS = arrayOf("自定义","正常","男声","女声","怪兽","卡通","混响","回声","房间","舞台","KTV","厂房","竞技场","电音")
        val returnList = mutableListOf<MusicEffectInfo>()
        returnList.add(MusicEffectInfo(nameS[1], MusicFilterType.MUSIC_FILTER_NORMAL.ordinal))
        returnList.add(MusicEffectInfo(nameS[2], MusicFilterType.MUSIC_FILTER_BOY.ordinal))
        returnList.add(MusicEffectInfo(nameS[3], MusicFilterType.MUSIC_FILTER_GIRL.ordinal))
        returnList.add(MusicEffectInfo(nameS[4], MusicFilterType.MUSIC_FILTER_MONSTER.ordinal))
        returnList.add(MusicEffectInfo(nameS[5], MusicFilterType.MUSIC_FILTER_CARTOON.ordinal))
        returnList.add(MusicEffectInfo(nameS[6], MusicFilterType.MUSIC_FILTER_REVERB.ordinal))
        returnList.add(MusicEffectInfo(nameS[7], MusicFilterType.MUSIC_FILTER_ECHO.ordinal))
        returnList.add(MusicEffectInfo(nameS[8], MusicFilterType.MUSIC_FILTER_ROOM.ordinal))
        returnList.add(MusicEffectInfo(nameS[9], MusicFilterType.MUSIC_FILTER_DANCE.ordinal))
        returnList.add(MusicEffectInfo(nameS[10], MusicFilterType.MUSIC_FILTER_KTV.ordinal))
        returnList.add(MusicEffectInfo(nameS[11], MusicFilterType.MUSIC_FILTER_FACTORY.ordinal))
        returnList.add(MusicEffectInfo(nameS[12], MusicFilterType.MUSIC_FILTER_ARENA.ordinal))
        returnList.add(MusicEffectInfo(nameS[13], MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal))
        return returnList
    }
}
