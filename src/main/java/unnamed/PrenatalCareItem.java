package unnamed;

import com.dw.btime.bpgnt.PgntMainActivity;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.view.Common;

/**
 * The next prenatal check of the pregnancy page: the check's id, its remind id (0 for a custom
 * check), its local type and the countdown text shown for it.
 */
public class PrenatalCareItem extends Common.Item {
    public final PgntMainActivity activity;
    public long careId;
    public long remindId;
    public int localType;
    public String tipText;

    public PrenatalCareItem(PgntMainActivity activity, int type, PrenatalCareData data, String tipText) {
        super(type);
        this.activity = activity;
        update(data, tipText);
    }

    public void update(PrenatalCareData data, String tipText) {
        if (data != null) {
            if (data.getId() != null) {
                careId = data.getId();
            }
            if (data.getLid() != null) {
                remindId = data.getLid();
            } else {
                remindId = 0;
            }
            if (data.getLocal() != null) {
                localType = data.getLocal();
            }
        }
        this.tipText = tipText;
    }
}
