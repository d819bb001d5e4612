/*
 * Lets the user choose how to add a baby: as a girl, as a boy, as a pregnancy, or by accepting an
 * invitation. The launch extras read in onCreate decide whether the invite row is shown. They also
 * decide what happens when a child screen returns RESULT_OK: either jump to MainTabActivity with
 * the returned extras, or hand the result back to the caller. In both cases this page then
 * finishes.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.bpgnt.PgntBabyCreateActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SpMgr;

public class AddBabyMult extends BaseActivity implements View.OnClickListener {
    private TextView girlTv, boyTv;
    private TextView pgntTv;
    private View inviteLayout;
    /**
     * Read from the "fromMore" extra. Together with addBabyCanInvite it shows the invite row, and
     * it alone gates the guide-state update after a successful add.
     */
    private boolean fromMore = false;
    private boolean addBabyCanInvite = false;
    /**
     * When true, a successful add opens MainTabActivity instead of returning a result to whoever
     * started this page.
     */
    private boolean isModuleSkip = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the layout is built because updateInviteVisibility at the end
        // of onCreate depends on them.
        isModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
        addBabyCanInvite = getIntent().getBooleanExtra("add_baby_can_invite", false);
        fromMore = getIntent().getBooleanExtra("fromMore", false);
        setContentView(R.layout.addbaby_mult);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_babylist_addbaby);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                closePage();
            }
        });
        girlTv = (TextView) findViewById(R.id.girl_tv);
        girlTv.setOnClickListener(this);
        boyTv = (TextView) findViewById(R.id.boy_tv);
        boyTv.setOnClickListener(this);
        pgntTv = (TextView)findViewById(R.id.pgnt_tv);
        pgntTv.setOnClickListener(this);
        inviteLayout = findViewById(R.id.ll_invite);
        updateInviteVisibility();
    }

    private void updateInviteVisibility() {
        // The row is hidden only when both flags are false. INVISIBLE keeps its layout space, and
        // clearing the listener stops the hidden row from reaching onClick.
        if(!fromMore && !addBabyCanInvite) {
            inviteLayout.setVisibility(View.INVISIBLE);
            inviteLayout.setOnClickListener(null);
        } else {
            inviteLayout.setVisibility(View.VISIBLE);
            inviteLayout.setOnClickListener(this);
        }
    }

    private void closePage() {
        finish();
    }

    @Override
    public void onClick(View arg0) {
        // Each tap maps to a code: girl "f", boy "m", pregnancy "n". The invite row reuses request
        // code 25, so onActivityResult treats an accepted invite like a created baby.
        switch (arg0.getId()) {
            case R.id.girl_tv:
                openBabyCreate("f");
                break;
            case R.id.boy_tv:
                openBabyCreate("m");
                break;
            case R.id.pgnt_tv:
                openBabyCreate("n");
                break;
            case R.id.ll_invite:
                Intent invIntent = new Intent(this, AcceptInvite.class);
                invIntent.putExtra("from_login", false);
                invIntent.putExtra("fromMore", fromMore);
                startActivityForResult(invIntent, 25);
                break;
        }
    }

    private void openBabyCreate(String gender) {
        // "n" opens the pregnancy screen with request 129 and no gender extra. "f" and "m" open
        // BabyCreateActivity with request 25 and pass the code as "baby_gender".
        if (gender.equals("n")) {
            Intent intent = new Intent(AddBabyMult.this, PgntBabyCreateActivity.class);
            startActivityForResult(intent, 129);
        } else{
            Intent createIntent = new Intent(this, BabyCreateActivity.class);
            createIntent.putExtra("baby_gender", gender);
            startActivityForResult(createIntent, 25);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens leave this page open. Only RESULT_OK on request 129 or 25
        // finishes it.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 129 || requestCode == 25) {
            if (isModuleSkip) {
                // CLEAR_TOP returns to an existing MainTabActivity and drops the screens above it.
                // "jump_add_baby" plus the child's extras tell it about the new baby.
                Intent intent = new Intent(AddBabyMult.this, MainTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("jump_add_baby", true);
                intent.putExtras(data);
                startActivity(intent);
            } else {
                setResult(RESULT_OK, data);
                if (fromMore) {
                    SpMgr mgr = BTEngine.singleton().getSpMgr();
                    // A stored state of -1 becomes 0, and only on the "fromMore" path. Any other
                    // stored value is left unchanged.
                    int show = mgr.getGuide4ShowState();
                    if (show == -1) {
                        mgr.updateGuide4Show(0);
                    }
                }
            }
            finish();
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    @Override
    public String getPageName() {
        return "Add_Baby_Choose_Gender";
    }
}
