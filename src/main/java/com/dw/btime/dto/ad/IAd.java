package com.dw.btime.dto.ad;

public class IAd {
}
