/*
 * Holds the three account strings. They are set only in the constructor and read only through
 * getters, with no checks, so null values pass through unchanged.
 */
package com.velnetra.util;

/**
 * The account that AccountStore keeps: password, security question and its answer.
 */
public class Credentials {

    private String password;
    private String securityQuestion;
    private String securityAnswer;

    public Credentials(String password, String securityQuestion, String securityAnswer) {
        this.password = password;
        this.securityQuestion = securityQuestion;
        this.securityAnswer = securityAnswer;
    }

    public String getPassword() { return this.password; }
    public String getSecurityQuestion() { return this.securityQuestion; }
    public String getSecurityAnswer() { return this.securityAnswer; }
}
