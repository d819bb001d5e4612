package com.dw.btime.litclass;

import android.os.Bundle;

import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.dao.LitParentDao;
import com.dw.btime.engine.dao.StudentDao;
import com.dw.btime.engine.dao.TeacherDao;
import com.dw.btime.testing.ScreenRig;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A class as the server holds it and as the app keeps it after its class-list and member-list replies. */
final class ClassRows {
    static final long SID = 501;
    static final long PARENT_UID = 9001;

    private ClassRows() {
    }

    /** The class at the stand-in, then handed to the class manager as the class-list reply hands it. */
    static LitClass create(ScreenRig rig, long cid, String name, int right) throws Exception {
        rig.call("POST", "/litclass/class/info/update", "", "{\"cid\":" + cid + ",\"name\":\"" + name
                + "\",\"right\":" + right + ",\"schoolName\":\"Oak School\",\"status\":0,\"studentNum\":1,\"teacherNum\":1}");
        LitClass lc = GsonUtil.createGson().fromJson(
                rig.call("GET", "/litclass/class/get/by/cid", "cid=" + cid, null).get("litClass"), LitClass.class);
        List<LitClass> list = new ArrayList<>(Collections.singletonList(lc));
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        mgr.onResponseLitClass(list);
        mgr.afterResponseLitClass(list, new Bundle());
        return lc;
    }

    /** The members at the stand-in (the signed-in teacher, a student and one parent of the student), and as the member-list reply leaves them in the app. */
    static void members(ScreenRig rig, long cid, long teacherUid) throws Exception {
        String teacher = "{\"cid\":" + cid + ",\"uid\":" + teacherUid + ",\"tid\":301,\"name\":\"Ms Lin\",\"right\":1}";
        String student = "{\"cid\":" + cid + ",\"sid\":" + SID + ",\"name\":\"Leo\",\"gender\":\"m\"}";
        String parent = "{\"cid\":" + cid + ",\"sid\":" + SID + ",\"uid\":" + PARENT_UID
                + ",\"pid\":701,\"nickName\":\"Leo's dad\",\"relationShip\":2}";
        rig.call("POST", "/litclass/teacher/info/update", "", teacher);
        rig.call("POST", "/litclass/student/info/update", "", student);
        rig.call("POST", "/litclass/parent/info/update", "", parent);
        Gson gson = GsonUtil.createGson();
        TeacherDao.Instance().insert(gson.fromJson(teacher, Teacher.class));
        StudentDao.Instance().insert(gson.fromJson(student, Student.class));
        LitParentDao.Instance().insert(gson.fromJson(parent, Parent.class));
    }
}
