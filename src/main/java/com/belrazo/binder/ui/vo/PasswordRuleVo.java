package com.belrazo.binder.ui.vo;

/**
 * One password rule of the server: its name ("character", "lowercase", ...), its least count, the allowed
 * characters of the "special" rule, and whether the typed password meets it (false at first).
 */
public class PasswordRuleVo {

    private final String ruleName;
    private final int ruleNum;
    private final String ruleDesc;
    private boolean matched;

    public PasswordRuleVo(String ruleName, int ruleNum) {
        this(ruleName, ruleNum, null);
    }

    public PasswordRuleVo(String ruleName, int ruleNum, String ruleDesc) {
        this.ruleName = ruleName;
        this.ruleNum = ruleNum;
        this.ruleDesc = ruleDesc;
    }

    public String getRuleName() {
        return ruleName;
    }

    public int getRuleNum() {
        return ruleNum;
    }

    public String getRuleDesc() {
        return ruleDesc;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }
}
