package com.dw.btime.vaccine;

public class VaccineListChooseActivity extends com.dw.btime.BaseActivity {
}
