package com.pelratix.aifeng.mehooh;

import org.junit.After;

/** Base of the tests: the answers to a test's requests arrive while its screens live, not in the next test. */
public abstract class PhoneUser {
    @After
    public void letAnswersArrive() throws Exception {
        Phone.quiet();
    }
}
