/*
 * Holds the phone-validation scenario codes, the two phone validation types and the request paths
 * for phone validation, certificate-code send, check and login, password-reset login, and
 * rebinding a phone or email.
 */
package com.bravero.webser.identification.api;

public class IIdentification {
	/**
	 * These are boxed Integer constants, unlike the int codes in PhoneValidateType, and the six
	 * scenarios take the values 0 to 5.
	 */
	public static final Integer VALIDATION_PHONE_ALL = 0;
	public static final Integer VALIDATION_PHONE_REGISTER = 1;
	public static final Integer VALIDATION_PHONE_UNREGISTER = 2;
	public static final Integer VALIDATION_PHONE_UNBIND_MACHINE = 3;
	public static final Integer VALIDATION_PHONE_LOGIN = 4;
	public static final Integer VALIDATION_PHONE_CANCELLATION = 5;

	/**
	 * Register is 0 and login is 1 here, but VALIDATION_PHONE_REGISTER is 1 and
	 * VALIDATION_PHONE_LOGIN is 4, so the two sets cannot be swapped.
	 */
	public static class PhoneValidateType {
		public static final int registe = 0;
		public static final int login = 1;
	}
	
	public static final String APIPATH_IDENTIFICATION_PHONE_VALIDATE = "/identification/phone/validate";
	
	public static final String APIPATH_IDENTIFICATION_PHONE_CERT_CODE_LOGIN = "/identification/phone/cert/code/login";
	public static final String APIPATH_IDENTIFICATION_PHONE_CERT_CODE_SEND = "/identification/phone/cert/code/send";
	public static final String APIPATH_IDENTIFICATION_PHONE_CERT_CODE_CHECK = "/identification/phone/cert/code/check";
	public static final String APIPATH_IDENTIFICATION_PHONE_PWDRESET_LOGIN = "/identification/phone/pwdreset/login";
	
	/**
	 * Both bind paths end in rebind although the constant names say BIND.
	 */
	public static final String APIPATH_IDENTIFICATION_PHONE_BIND = "/identification/phone/rebind";
	public static final String APIPATH_IDENTIFICATION_EMAIL_BIND = "/identification/email/rebind";
}
