/*
 * Wraps one Question as a list item and flattens its JSON content into a display string. The
 * content list is parsed with Gson, and qualifying text entries are joined with blank lines.
 * needAnswerBtn is only stored here and is left for other code to set.
 */
package com.dw.btime.goodidea.question;

import android.text.TextUtils;

import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class QuestionItem extends BaseItem {
    public Question mQuestion;
    public boolean needAnswerBtn;
    public List<ContentData> contentList;
    public String contentDes = "";

    public QuestionItem(Question question, int type) {
        super(type);
        mQuestion = question;
        if (!TextUtils.isEmpty(mQuestion.getData())) {
            try {
                Gson gson = GsonUtil.createGson();
                Type contentDataType = new TypeToken<List<ContentData>>(){}.getType();
                contentList = gson.fromJson(mQuestion.getData(), contentDataType);
                StringBuilder stringBuilder = new StringBuilder("");
                boolean isFirst = true;
                for (int i = 0; contentList != null && i < contentList.size(); i++) {
                    ContentData item = contentList.get(i);
                    // Entries with a null type, type 1 or 2, or null data are skipped. A
                    // blank-line separator goes before each kept entry except the first: types 0,
                    // 1, 3 with data "a", "x", "b" give "a\n\nb".
                    if (item.getType() != null && item.getType() != 1 && item.getType() != 2) {
                        if (!isFirst) {
                            if (item.getData() != null){
                                stringBuilder.append("\n\n");
                                stringBuilder.append(item.getData());
                            }
                        } else {
                            if (item.getData() != null){
                                stringBuilder.append(item.getData());
                                isFirst = false;
                            }
                        }
                    }
                }
                contentDes = stringBuilder.toString();

            } catch (Exception e) {
                // On failure contentDes stays "".
                e.printStackTrace();
            }
        }
    }
}
