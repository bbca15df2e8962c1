/*
 * Room turns each annotated method into SQL on the Draft table; the LiveData queries notify
 * observers when the table changes, while the plain ones run once.
 */
package com.dalrivio.veflow.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.dalrivio.veflow.db.entity.Draft;

import java.util.List;

/**
 * 草稿表的访问接口（Room 生成实现）。
 */
@Dao
public interface DraftDao {

    /** 某个作者的全部草稿，最近修改的在前 */
    @Query("SELECT * FROM Draft WHERE author = :author ORDER BY updateTime DESC")
    LiveData<List<Draft>> getDraftAll(String author);

    @Query("SELECT * FROM Draft WHERE id = :id")
    LiveData<Draft> getDraftInfo(long id);

    /**
     * Blocking read that returns null when no row has this id; Room rejects it on the main thread
     * by default.
     */
    @Query("SELECT * FROM Draft WHERE id = :id")
    Draft queryDraftInfo(long id);

    /** 返回新草稿的 id */
    @Insert
    long insert(Draft draft);

    @Update
    void update(Draft draft);

    /** 删除草稿记录 */
    @Delete
    void deleteMusic(Draft draft);
}
