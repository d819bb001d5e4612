package com.dw.btime.dto.auth;

public class IAuth {
}
