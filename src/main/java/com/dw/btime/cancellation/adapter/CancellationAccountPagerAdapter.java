package com.dw.btime.cancellation.adapter;

public class CancellationAccountPagerAdapter {
}
