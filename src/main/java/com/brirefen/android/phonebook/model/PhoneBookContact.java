package com.brirefen.android.phonebook.model;

import com.brirefen.android.model.ContactBean;

/**
 * The phone-book match PhoneBookManager returns; the same bean as ContactBean.
 */
public class PhoneBookContact extends ContactBean {
}
