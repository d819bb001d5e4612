/*
 * Static helpers for the class screens. They pull an audio URL out of an Activity, reorder server
 * option lists in place, and define the ISelect codes that select screens exchange through the
 * "type" extra.
 */
package com.dw.btime.litclass;

import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.bravero.webser.litclass.api.LitClassType;
import com.bravero.webser.litclass.api.TeacherJob;
import com.bravero.webser.litclass.api.TeacherSubject;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LitClassUtils {
    /**
     * Walks from the activity to its item for key 2, then to its FileData and its URL array. It
     * returns the first URL, or null as soon as any step yields null.
     */
    public static String getAudioUrl(Activity activity) {
        if(activity != null) {
            ActivityItem activityItem = Utils.getLitActiItem(activity.getItemList(), 2);
            if(activityItem != null) {
                FileData audioFileData = FileDataUtils.createFileData(activityItem.getData());
                if(audioFileData != null) {
                    String[] urls = ImageUrlUtil.getFileUrl(audioFileData);
                    if(urls != null) {
                        return urls[0];
                    }
                }
            }
        }
        return null;
    }

    static void sortSubjects(List<TeacherSubject> subjects) {
        // Reorders in place: entries with serverDefinate 1 come first, then those with 2, each
        // group keeping its input order. Nulls and any other value are dropped, with a null
        // serverDefinate counting as 0. For example [a(2), b(1), c(null), d(1)] becomes [b, d, a].
        if(subjects == null || subjects.isEmpty()) return;
        List<TeacherSubject> subjects1 = new ArrayList<>();
        List<TeacherSubject> subjects2 = new ArrayList<>();
        for(TeacherSubject subject : subjects) {
            if(subject == null) continue;
            int orderType = subject.getServerDefinate() == null ? 0 : subject.getServerDefinate();
            if(orderType == 1) {
                subjects1.add(subject);
            }else if(orderType == 2) {
                subjects2.add(subject);
            }
        }
        subjects.clear();
        subjects.addAll(subjects1);
        subjects.addAll(subjects2);
    }

    static void sortClassTypes(List<LitClassType> classTypes) {
        // The same in-place reordering and filtering as sortSubjects, applied to class types.
        if(classTypes == null || classTypes.isEmpty()) return;
        List<LitClassType> classTypes1 = new ArrayList<>();
        List<LitClassType> classTypes2 = new ArrayList<>();
        for(LitClassType litClassType : classTypes) {
            if(litClassType == null) continue;
            int orderType = litClassType.getServerDefinate() == null ? 0 : litClassType.getServerDefinate();
            if(orderType == 1) {
                classTypes1.add(litClassType);
            }else if(orderType == 2) {
                classTypes2.add(litClassType);
            }
        }
        classTypes.clear();
        classTypes.addAll(classTypes1);
        classTypes.addAll(classTypes2);
    }

    static void sortTeacherJobs(List<TeacherJob> teacherJobs) {
        // The same in-place reordering and filtering as sortSubjects, applied to teacher jobs.
        if(teacherJobs == null || teacherJobs.isEmpty()) return;
        List<TeacherJob> teacherJobs1 = new ArrayList<>();
        List<TeacherJob> teacherJobs2 = new ArrayList<>();
        for(TeacherJob teacherJob : teacherJobs) {
            if(teacherJob == null) continue;
            int orderType = teacherJob.getServerDefinate() == null ? 0 : teacherJob.getServerDefinate();
            if(orderType == 1) {
                teacherJobs1.add(teacherJob);
            }else if(orderType == 2) {
                teacherJobs2.add(teacherJob);
            }
        }
        teacherJobs.clear();
        teacherJobs.addAll(teacherJobs1);
        teacherJobs.addAll(teacherJobs2);
    }

    public static class UpdateType {

    }

    /**
     * Codes for what a select screen picks, sent as the "type" extra and returned with the result;
     * NONE is the default read when the extra is missing.
     */
    public static class ISelect {
        public static int NONE = -1;
        public static int CLASS_TYPE = 0;
        public static int TEACH_JOB = 1;
        public static int TEACH_SUB = 2;
    }
}
