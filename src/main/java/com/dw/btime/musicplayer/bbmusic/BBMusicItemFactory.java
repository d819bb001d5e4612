/*
 * Converts several kinds of audio record into BBMusicItem objects for the player, either one at a
 * time or as lists: course chapters, full and short album audios, lib audios, AI speaker audio
 * data and treasury items. Each single-item converter copies the id, title, cover, url, secret,
 * set id and name, and duration, and sets a type and source tag. It then derives file names, with
 * most converters asking the treasury manager for a local file and all of them calling
 * buildCachedFilePath. Finally it fills extMap with entries keyed by BBMusicMap constants, as far
 * as the record provides them. The list builders skip null elements, call the matching converter
 * in input order, and some add playMode and playCount afterwards.
 */
package com.dw.btime.musicplayer.bbmusic;

import android.text.TextUtils;

import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.hardware.audio.HDAudio;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenItem;
import com.dw.btime.dto.hardware.im.AISAudioData;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.PwdMaker;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.util.BTFileUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds no fields; every method is static, and each converter returns a new BBMusicItem per call.
 */
public class BBMusicItemFactory {
    /**
     * 缓存文件路径：缓存目录/url的md5 + 文件扩展名
     * <p>
     * md5不可用时以 setId_musicId_secret 作为文件名
     */
    private static String buildCachedFilePath(String url, long bbMusicSetId, long bbMusicId, String secret) {
        // An empty or null url yields "" instead of a path, so such items carry an empty
        // cachedFile and the cache directory is not touched.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The extension comes from the url, and ".mp3" is used when getAudioType finds none, so a
        // url without an audio suffix ends as the hash plus ".mp3".
        String urlFileExt = BTFileUtils.getAudioType(url);
        if (TextUtils.isEmpty(urlFileExt)) {
            urlFileExt = ".mp3";
        }
        // Creates the cache directory on first use; the mkdirs result is not checked and
        // exceptions are only printed, so the path is built and returned either way.
        try {
            File directory = new File(Config.BBMUSIC_CACHE);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String md5Url;
        // The name is the MD5 of the full url, so the same url maps to the same cache file
        // whichever converter built the item.
        try {
            MD5Digest md5Digest = new MD5Digest();
            md5Url = md5Digest.md5crypt(url);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // When MD5 is unavailable the name joins set id, music id and secret with underscores:
            // setId 12, musicId 34 and secret "ab" give "12_34_ab", then "12_34_ab.mp3". A null
            // secret prints as "null".
            md5Url = String.format(Locale.getDefault(),
                    "%s_%s_%s",
                    bbMusicSetId,
                    bbMusicId,
                    secret);
        }
        String saveName = md5Url + urlFileExt;
        // The result is the cache directory, the platform separator, then the name.
        return Config.BBMUSIC_CACHE + File.separator + saveName;
    }

    /**
     * {@link #bbMusicItem(ParentingCourseChapter, String)}
     */
    public static BBMusicItem bbMusicItem(ParentingCourseChapter parentingCourseChapter) {
        // A null cover makes the two-argument overload fall back to the chapter's own cover.
        return bbMusicItem(parentingCourseChapter, null);
    }

    /**
     * 转换音频课程音频
     */
    public static BBMusicItem bbMusicItem(ParentingCourseChapter parentingCourseChapter, String cover) {
        BBMusicItem bbMusicItem = new BBMusicItem();
        // A null chapter id, course id or duration becomes 0, so no null is unboxed into the
        // numeric fields.
        bbMusicItem.musicId = parentingCourseChapter.getChapterId() == null ? 0 :
                parentingCourseChapter.getChapterId();
        bbMusicItem.musicName = parentingCourseChapter.getName();
        bbMusicItem.cover = TextUtils.isEmpty(cover) ? parentingCourseChapter.getCover() : cover;
        // The chapter url is decoded with PwdMaker first. The cache name below is hashed from this
        // decoded url, so this step must come before buildCachedFilePath.
        bbMusicItem.url = PwdMaker.decode(parentingCourseChapter.getUrl());
        bbMusicItem.secret = parentingCourseChapter.getSecret();
        bbMusicItem.setId = parentingCourseChapter.getCourseId() != null ?
                parentingCourseChapter.getCourseId() : 0;
        bbMusicItem.setName = parentingCourseChapter.getCourseName();
        bbMusicItem.bbSource = BBSource.Chapter;
        // Chapters get bbType 2 and source Chapter, while the other converters here use bbType 1
        // and a source supplied by the caller.
        bbMusicItem.bbType = 2;
        bbMusicItem.duration = parentingCourseChapter.getDuration() == null ? 0 :
                parentingCourseChapter.getDuration();
        // A missing allowTry counts as 1, so only an explicit 0 makes allowTry true: null gives 1
        // and then false, while 0 gives true.
        int allowTry = parentingCourseChapter.getAllowTry() == null ? 1 : parentingCourseChapter.getAllowTry();
        bbMusicItem.allowTry = allowTry == 0;
        // Chapter items get a cachedFile but no localFile, unlike the other converters.
        bbMusicItem.cachedFile = buildCachedFilePath(bbMusicItem.url,
                bbMusicItem.setId,
                bbMusicItem.musicId,
                bbMusicItem.secret);
        // Uses setExtValue instead of writing extMap directly, and adds only the log track entry.
        bbMusicItem.setExtValue(BBMusicMap.KEY_LOG_TRACK_INFO, parentingCourseChapter.getLogTrackInfo());
        return bbMusicItem;
    }


    /**
     * 转换音频课程音频到{@link BBMusicItem}
     * <p>
     * {@link #generateBBMusicItemListWithChapter(List, String, boolean)}
     */
    public static List<BBMusicItem> generateBBMusicItemListWithChapter(List<ParentingCourseChapter> chapters,
                                                                       String cover) {
        // Delegates with includeAll set to true, so every non-null chapter is kept.
        return generateBBMusicItemListWithChapter(chapters, cover, true);
    }

    /**
     * includeAll为false时只保留可试听的章节
     */
    public static List<BBMusicItem> generateBBMusicItemListWithChapter(List<ParentingCourseChapter> chapters,
                                                                       String cover,
                                                                       boolean includeAll) {
        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if (chapters == null || chapters.isEmpty()) {
            return null;
        }
        List<BBMusicItem> items = new ArrayList<>();
        for (ParentingCourseChapter chapter : chapters) {
            if (chapter == null) continue;
            // With includeAll false, a chapter is kept only when getAllowTry() is exactly 0, the
            // same case that makes allowTry true in bbMusicItem. A null or any other value is
            // skipped, so the result can be empty.
            if (!includeAll) {
                if (chapter.getAllowTry() == null || chapter.getAllowTry() != 0)
                    continue;
            }
            // Every kept chapter gets the same cover override.
            items.add(bbMusicItem(chapter, cover));
        }
        return items;
    }

    /**
     * 转换音频专辑的音频
     */
    public static BBMusicItem bbMusicItem(long bbMusicSetId,
                                          HDAudioFull hdAudioFull,
                                          String cover,
                                          String setName,
                                          BBSource bbSource) {
        BBMusicItem bbMusicItem = new BBMusicItem();
        // A null aid or duration becomes 0.
        bbMusicItem.musicId = hdAudioFull.getAid() == null ? 0 : hdAudioFull.getAid();
        bbMusicItem.musicName = hdAudioFull.getTitle();
        // An empty or null cover argument falls back to the audio's own picture.
        bbMusicItem.cover = TextUtils.isEmpty(cover) ? hdAudioFull.getPicture() : cover;
        bbMusicItem.url = hdAudioFull.getUrl();
        bbMusicItem.secret = hdAudioFull.getSecret();
        // A set id of 0 or less leaves setId at the value a new BBMusicItem starts with; the
        // audio's own album is not consulted here.
        if (bbMusicSetId > 0) {
            bbMusicItem.setId = bbMusicSetId;
        }
        bbMusicItem.setName = setName;
        bbMusicItem.bbSource = bbSource;
        bbMusicItem.bbType = 1;
        bbMusicItem.duration = hdAudioFull.getDuration() == null ? 0 :
                hdAudioFull.getDuration();
        bbMusicItem.allowTry = true;
        // The local file name is built from musicId as an int, the url and the title, so those
        // fields must be set before this call.
        bbMusicItem.localFile = BTEngine.singleton().getTreasuryMgr().
                getAudioFilename((int) bbMusicItem.musicId, bbMusicItem.url, bbMusicItem.musicName);
        // The setId chosen above affects the cache name only when MD5 is unavailable; otherwise
        // the name depends on the url alone.
        bbMusicItem.cachedFile = buildCachedFilePath(bbMusicItem.url,
                bbMusicItem.setId,
                bbMusicItem.musicId,
                bbMusicItem.secret);
        // A null liked flag counts as not liked.
        boolean liked = hdAudioFull.getLiked() != null && hdAudioFull.getLiked();
        // The map is created only if the new item has none, so any entries it already holds are
        // kept.
        if (bbMusicItem.extMap == null) {
            bbMusicItem.extMap = new HashMap<>();
        }
        // Log track info and lyric are stored even when null, since HashMap accepts null values.
        bbMusicItem.extMap.put(BBMusicMap.KEY_LOG_TRACK_INFO, hdAudioFull.getLogTrackInfo());
        bbMusicItem.extMap.put(BBMusicMap.KEY_MUSIC_LRC, hdAudioFull.getLrc());
        // The source is stored as text only when present, so this key may be absent.
        if (hdAudioFull.getSource() != null) {
            bbMusicItem.extMap.put(BBMusicMap.KEY_MUSIC_SOURCE_CODE, String.valueOf(hdAudioFull.getSource()));
        }
        // Liked is stored as the string VALUE_TRUE or VALUE_FALSE, not as a Boolean.
        bbMusicItem.extMap.put(BBMusicMap.KEY_MUSIC_ITEM_LIKED, liked ? BBMusicMap.VALUE_TRUE : BBMusicMap.VALUE_FALSE);
        return bbMusicItem;
    }

    /**
     * 获取{@link LibAudio}的{@link BBMusicItem}
     */
    public static BBMusicItem bbMusicItem(long bbMusicSetId,
                                          LibAudio audio,
                                          String cover,
                                          String setName,
                                          BBSource bbSource) {
        BBMusicItem bbMusicItem = new BBMusicItem();
        bbMusicItem.musicId = audio.getId() == null ? 0 : audio.getId();
        bbMusicItem.musicName = audio.getTitle();
        bbMusicItem.cover = TextUtils.isEmpty(cover) ? audio.getPicture() : cover;
        bbMusicItem.url = audio.getUrl();
        bbMusicItem.secret = audio.getSecret();
        // Set id priority is a positive argument, then the audio's album id, then 0. For example,
        // argument 0 with albumId 7 gives 7.
        if (bbMusicSetId > 0) {
            bbMusicItem.setId = bbMusicSetId;
        } else {
            bbMusicItem.setId = audio.getAlbumId() != null ? audio.getAlbumId() : 0;
        }
        // An empty setName falls back to the audio's album name.
        bbMusicItem.setName = TextUtils.isEmpty(setName) ? audio.getAlbumName() : setName;
        bbMusicItem.bbSource = bbSource;
        bbMusicItem.bbType = 1;
        bbMusicItem.duration = audio.getDuration() == null ? 0 :
                audio.getDuration();
        bbMusicItem.allowTry = true;
        bbMusicItem.localFile = BTEngine.singleton().getTreasuryMgr().
                getAudioFilename((int) bbMusicItem.musicId, bbMusicItem.url, bbMusicItem.musicName);
        bbMusicItem.cachedFile = buildCachedFilePath(bbMusicItem.url,
                bbMusicItem.setId,
                bbMusicItem.musicId,
                bbMusicItem.secret);

        boolean liked = audio.getLiked() != null && audio.getLiked();
        if (bbMusicItem.extMap == null) {
            bbMusicItem.extMap = new HashMap<>();
        }
        // Uses the same extMap layout as the HDAudioFull converter: log track, lyric, optional
        // source and liked.
        bbMusicItem.extMap.put(BBMusicMap.KEY_LOG_TRACK_INFO, audio.getLogTrackInfo());
        bbMusicItem.extMap.put(BBMusicMap.KEY_MUSIC_LRC, audio.getLrc());
        if (audio.getSource() != null) {
            bbMusicItem.extMap.put(BBMusicMap.KEY_MUSIC_SOURCE_CODE, String.valueOf(audio.getSource()));
        }
        bbMusicItem.extMap.put(BBMusicMap.KEY_MUSIC_ITEM_LIKED, liked ? BBMusicMap.VALUE_TRUE : BBMusicMap.VALUE_FALSE);
        return bbMusicItem;
    }

    public static BBMusicItem bbMusicItem(long bbMusicSetId,
                                          HDAudio audio,
                                          String cover,
                                          String setName,
                                          BBSource bbSource) {
        BBMusicItem bbMusicItem = new BBMusicItem();
        bbMusicItem.musicId = audio.getAid() == null ? 0 : audio.getAid();
        bbMusicItem.musicName = audio.getTitle();
        // The cover is used as passed, even when empty, with no fallback to the audio's picture.
        bbMusicItem.cover = cover;
        bbMusicItem.url = audio.getUrl();
        bbMusicItem.secret = audio.getSecret();
        if (bbMusicSetId > 0) {
            bbMusicItem.setId = bbMusicSetId;
        }
        bbMusicItem.setName = setName;
        bbMusicItem.bbSource = bbSource;
        bbMusicItem.bbType = 1;
        bbMusicItem.duration = audio.getDuration() == null ? 0 :
                audio.getDuration();
        bbMusicItem.allowTry = true;
        bbMusicItem.localFile = BTEngine.singleton().getTreasuryMgr().
                getAudioFilename((int) bbMusicItem.musicId, bbMusicItem.url, bbMusicItem.musicName);
        bbMusicItem.cachedFile = buildCachedFilePath(bbMusicItem.url,
                bbMusicItem.setId,
                bbMusicItem.musicId,
                bbMusicItem.secret);
        // Only the log track entry is written; this type gets no lyric, source or liked keys.
        if (bbMusicItem.extMap == null) {
            bbMusicItem.extMap = new HashMap<>();
        }
        bbMusicItem.extMap.put(BBMusicMap.KEY_LOG_TRACK_INFO, audio.getLogTrackInfo());
        return bbMusicItem;
    }

    /**
     * 获取{@link AISAudioData}的{@link BBMusicItem}
     */
    public static BBMusicItem bbMusicItem(long bbMusicSetId,
                                          AISAudioData hdAudio,
                                          String cover,
                                          String setName,
                                          BBSource bbSource) {
        BBMusicItem bbMusicItem = new BBMusicItem();
        bbMusicItem.musicId = hdAudio.getaId() == null ? 0 : hdAudio.getaId();
        bbMusicItem.musicName = hdAudio.getTitle();
        bbMusicItem.cover = cover;
        bbMusicItem.url = hdAudio.getUrl();
        bbMusicItem.secret = hdAudio.getSecret();
        // Unlike the other converters, the record's own album id wins over the argument. The
        // argument is used only when albumId is null, even if it is 0 or negative.
        if (hdAudio.getAlbumId() != null) {
            bbMusicItem.setId = hdAudio.getAlbumId();
        } else {
            bbMusicItem.setId = bbMusicSetId;
        }
        // Only a null album title falls back to setName; an empty title is kept.
        if (hdAudio.getAlbumTitle() != null) {
            bbMusicItem.setName = hdAudio.getAlbumTitle();
        } else {
            bbMusicItem.setName = setName;
        }

        bbMusicItem.bbSource = bbSource;
        bbMusicItem.bbType = 1;
        bbMusicItem.duration = hdAudio.getDuration() == null ? 0 :
                hdAudio.getDuration();
        bbMusicItem.allowTry = true;
        bbMusicItem.localFile = BTEngine.singleton().getTreasuryMgr().
                getAudioFilename((int) bbMusicItem.musicId, bbMusicItem.url, bbMusicItem.musicName);
        bbMusicItem.cachedFile = buildCachedFilePath(bbMusicItem.url,
                bbMusicItem.setId,
                bbMusicItem.musicId,
                bbMusicItem.secret);
        // The map is created but left without entries, so readers find no log, lyric, source or
        // liked keys on these items.
        if (bbMusicItem.extMap == null) {
            bbMusicItem.extMap = new HashMap<>();
        }
        return bbMusicItem;
    }

    /**
     * 获取{@link TreasuryAudioItem}的{@link BBMusicItem}
     */
    public static BBMusicItem bbMusicItem(TreasuryAudioItem treasuryAudioItem,
                                          String cover,
                                          String setName,
                                          BBSource bbSource) {
        BBMusicItem bbMusicItem = new BBMusicItem();
        // Fields are copied directly, without the null-to-zero defaults the other converters
        // apply.
        bbMusicItem.musicId = treasuryAudioItem.audId;
        bbMusicItem.musicName = treasuryAudioItem.title;
        bbMusicItem.cover = TextUtils.isEmpty(cover) ? treasuryAudioItem.picture : cover;
        bbMusicItem.url = treasuryAudioItem.url;
        bbMusicItem.secret = treasuryAudioItem.secret;
        // setId always comes from the item's albumId, since this overload takes no set id
        // argument.
        bbMusicItem.setId = treasuryAudioItem.albumId;
        bbMusicItem.setName = TextUtils.isEmpty(setName) ? treasuryAudioItem.albumTitle : setName;
        bbMusicItem.bbSource = bbSource;
        bbMusicItem.bbType = 1;
        bbMusicItem.duration = treasuryAudioItem.duration;
        bbMusicItem.allowTry = true;
        // Passes the treasury item's own id, url and title, which are the values just copied into
        // the item.
        bbMusicItem.localFile = BTEngine.singleton().getTreasuryMgr().
                getAudioFilename(treasuryAudioItem.audId,
                        treasuryAudioItem.url,
                        treasuryAudioItem.title);
        bbMusicItem.cachedFile = buildCachedFilePath(bbMusicItem.url,
                bbMusicItem.setId,
                bbMusicItem.musicId,
                bbMusicItem.secret);
        if (bbMusicItem.extMap == null) {
            bbMusicItem.extMap = new HashMap<>();
        }
        bbMusicItem.extMap.put(BBMusicMap.KEY_LOG_TRACK_INFO, treasuryAudioItem.logTrackInfo);
        bbMusicItem.extMap.put(BBMusicMap.KEY_MUSIC_LRC, treasuryAudioItem.lrc);
        // Unlike the other converters, the source entry is written every time, through
        // String.valueOf.
        bbMusicItem.extMap.put(BBMusicMap.KEY_MUSIC_SOURCE_CODE, String.valueOf(treasuryAudioItem.source));
        bbMusicItem.extMap.put(BBMusicMap.KEY_MUSIC_ITEM_LIKED, treasuryAudioItem.liked ? BBMusicMap.VALUE_TRUE : BBMusicMap.VALUE_FALSE);
        return bbMusicItem;
    }

    public static List<BBMusicItem> generateBBMusicItemListWithLibAudio(long bbMusicSetId,
                                                                        List<LibAudio> audios,
                                                                        String cover,
                                                                        String setName) {
        // The source defaults to BBSource.None.
        return generateBBMusicItemListWithLibAudio(bbMusicSetId, audios, cover, setName, BBSource.None);
    }

    public static List<BBMusicItem> generateBBMusicItemListWithLibAudio(List<LibAudio> audios,
                                                                        String cover,
                                                                        String setName) {
        // Set id 0 lets each audio's album id supply setId.
        return generateBBMusicItemListWithLibAudio(0, audios, cover, setName, BBSource.None);
    }

    public static List<BBMusicItem> generateBBMusicItemListWithLibAudio(long bbMusicSetId,
                                                                        List<LibAudio> audios,
                                                                        String cover,
                                                                        String setName,
                                                                        BBSource bbSource) {
        // Null or empty input returns null.
        if (audios == null || audios.isEmpty()) {
            return null;
        }
        List<BBMusicItem> items = new ArrayList<>();
        // Null elements are skipped, so the result can be shorter than the input, or empty.
        for (LibAudio audio : audios) {
            if (audio == null) continue;
            items.add(bbMusicItem(bbMusicSetId, audio, cover, setName, bbSource));
        }
        return items;
    }

    public static List<BBMusicItem> generateBBMusicItemListWithLibAudio(LibAudio audio,
                                                                        String cover,
                                                                        String setName,
                                                                        BBSource bbSource) {
        // Wraps one audio in a one-element list; set id 0 means the audio's album id supplies
        // setId, and null input returns null.
        if (audio == null) {
            return null;
        }
        List<BBMusicItem> items = new ArrayList<>();
        items.add(bbMusicItem(0, audio, cover, setName, bbSource));
        return items;
    }

    public static List<BBMusicItem> generateBBMusicItemListWithLibAudio(TreasuryAudioItem treasuryAudioItem,
                                                                        String cover,
                                                                        String setName,
                                                                        BBSource bbSource) {
        // Wraps one treasury item in a one-element list; null input returns null.
        if (treasuryAudioItem == null) {
            return null;
        }
        List<BBMusicItem> items = new ArrayList<>();
        items.add(bbMusicItem(treasuryAudioItem, cover, setName, bbSource));
        return items;
    }

    public static List<BBMusicItem> generateBBMusicItemListWithHdAudioFull(List<HDAudioFull> hdAudios,
                                                                           String cover,
                                                                           String setName,
                                                                           int playMode) {
        // Set id 0 leaves each item's setId at its default, because the HDAudioFull converter
        // ignores ids that are not positive; the source is None.
        return generateBBMusicItemListWithHdAudioFull(0, hdAudios, cover, setName, BBSource.None, playMode);
    }

    public static List<BBMusicItem> generateBBMusicItemListWithHdAudioFull(long bbMusicSetId,
                                                                           List<HDAudioFull> hdAudios,
                                                                           String cover,
                                                                           String setName,
                                                                           int playMode) {
        return generateBBMusicItemListWithHdAudioFull(bbMusicSetId, hdAudios, cover, setName, BBSource.None, playMode);
    }

    public static List<BBMusicItem> generateBBMusicItemListWithHdAudioFull(long bbMusicSetId,
                                                                           List<HDAudioFull> hdAudios,
                                                                           String cover,
                                                                           String setName,
                                                                           BBSource bbSource,
                                                                           int playMode) {
        // Unlike the chapter and lib audio builders, null or empty input yields a new empty list,
        // not null.
        if (hdAudios == null || hdAudios.isEmpty()) {
            return new ArrayList<>();
        }
        List<BBMusicItem> items = new ArrayList<>();
        for (HDAudioFull hdAudioFull : hdAudios) {
            if (hdAudioFull == null) continue;
            BBMusicItem bbMusicItem = bbMusicItem(bbMusicSetId, hdAudioFull, cover, setName, bbSource);
            // playMode and playCount are set only here, after conversion, because the single-item
            // converter does not set them. A null play count becomes 0.
            bbMusicItem.playMode = playMode;
            bbMusicItem.playCount = hdAudioFull.getPlayCount() == null ? 0 : hdAudioFull.getPlayCount();
            items.add(bbMusicItem);
        }
        return items;
    }

    public static List<BBMusicItem> generateBBMusicItemListWithAisAudio(long bbMusicSetId,
                                                                        List<AISAudioData> hdAudios,
                                                                        String cover,
                                                                        String setName,
                                                                        BBSource bbSource,
                                                                        int playMode) {
        // Null or empty input yields an empty list, as in the HDAudioFull builder.
        if (hdAudios == null || hdAudios.isEmpty()) {
            return new ArrayList<>();
        }
        List<BBMusicItem> items = new ArrayList<>();
        for (AISAudioData aisAudioData : hdAudios) {
            if (aisAudioData == null) continue;
            // Each element's own album id, when present, overrides bbMusicSetId.
            BBMusicItem bbMusicItem = bbMusicItem(bbMusicSetId, aisAudioData, cover, setName, bbSource);
            bbMusicItem.playCount = aisAudioData.getPlayCount() == null ? 0 : aisAudioData.getPlayCount();
            bbMusicItem.playMode = playMode;
            items.add(bbMusicItem);
        }
        return items;
    }

    public static List<BBMusicItem> generateBBMusicItemListWithAlbum(HDHomeDailyListenItem dailyListenItem, int playMode) {
        // A null item returns null, while a null audio list inside it returns an empty list
        // through the delegate.
        if (dailyListenItem == null) {
            return null;
        }
        List<HDAudioFull> fullList = dailyListenItem.getAudios();
        // A null theme id becomes 0, which leaves setId unset on each item. The daily item's cover
        // and title apply to every audio, and the source is BBSource.None.
        long bbMusicSetId = dailyListenItem.getThemeId() == null ? 0 : dailyListenItem.getThemeId();
        return generateBBMusicItemListWithHdAudioFull(bbMusicSetId, fullList, dailyListenItem.getCover(), dailyListenItem.getTitle(), playMode);
    }
}
