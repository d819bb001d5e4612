package com.dw.btime.cancellation.view;

public class CancellationAccountViewPager {
}
