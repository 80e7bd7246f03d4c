/*
 * Shows a list of password rules, each as an icon and a line of text, and checks a typed password
 * against them. The rule list is set from outside. updatePassword marks each rule as matched or
 * not and asks the list to redraw, and getView then picks a matched or unmatched style for each
 * rule and builds its text from the rule's name and count. Both methods branch on the same five
 * rule names, so a new kind of rule must be added to both. updatePassword returns true only when
 * the list is non-empty and every rule matched.
 */
package com.belrazo.binder.ui.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.vo.PasswordRuleVo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordRuleAdapter extends BaseAdapter {

    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context context;
    /**
     * Starts empty, so getCount returns 0 and no rows show until rules are set. getPasswordRuleVos
     * hands out this same list object, so changes made through that reference are what the adapter
     * reads.
     */
    private List<PasswordRuleVo> passwordRuleVos = new ArrayList<>();

    public PasswordRuleAdapter(Context context) {
        this.context = context;
    }

    public List<PasswordRuleVo> getPasswordRuleVos() {
        return passwordRuleVos;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the new rules appear on
     * the next notify, such as the one at the end of updatePassword. A null list would make
     * getCount throw a NullPointerException.
     */
    public void setPasswordRuleVos(List<PasswordRuleVo> passwordRuleVos) {
        this.passwordRuleVos = passwordRuleVos;
    }

    @Override
    public int getCount() {
        return this.passwordRuleVos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.passwordRuleVos.get(position);
    }

    /**
     * The position doubles as the id, so an id stays tied to a rule only while the list order is
     * unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row when one is given, so inflation and the two findViewById lookups
     * happen once per row view. The holder stored as the row's tag carries those lookups across
     * reuse.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        PasswordRuleVo passwordRuleVo = this.passwordRuleVos.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_password_rule_item, null);
            holder = new ViewHolder();
            holder.indicator = (ImageView) convertView.findViewById(R.id.password_rule_indicator);
            holder.text = (TextView) convertView.findViewById(R.id.password_rule_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set both the color and the image, because a recycled row may still show
        // the previous rule's state.
        if (passwordRuleVo.isMatched()) {
            holder.text.setTextColor(ApplicationDelegate.getColor(R.color.password_rule_right));
            holder.indicator.setImageResource(R.drawable.pssword_rule_right);
        } else {
            holder.text.setTextColor(ApplicationDelegate.getColor(R.color.transaction_neutral_border));
            holder.indicator.setImageResource(R.drawable.password_rule_error);
        }

        // An unknown rule name leaves this empty, so the row shows only the icon.
        String ruleText = "";
        if (passwordRuleVo.getRuleName().equals("character")) {
            // Counts above 1 take the plural string and all others the singular one. For example,
            // a "character" rule with 8 fills the plural string with 8, while 1 or 0 uses the
            // singular string.
            if (passwordRuleVo.getRuleNum() > 1) {
                ruleText = ApplicationDelegate.getString(R.string.At_least_x_characters,
                        passwordRuleVo.getRuleNum());
            } else {
                ruleText = ApplicationDelegate.getString(R.string.At_least_x_character,
                        passwordRuleVo.getRuleNum());
            }

        } else if (passwordRuleVo.getRuleName().equals("lowercase")) {
            if (passwordRuleVo.getRuleNum() > 1) {
                ruleText = ApplicationDelegate.getString(R.string.At_least_x_lower_cases,
                        passwordRuleVo.getRuleNum());
            } else {
                ruleText = ApplicationDelegate.getString(R.string.At_least_x_lower_case,
                        passwordRuleVo.getRuleNum());
            }

        } else if (passwordRuleVo.getRuleName().equals("uppercase")) {
            if (passwordRuleVo.getRuleNum() > 1) {
                ruleText = ApplicationDelegate.getString(R.string.At_least_x_upper_cases,
                        passwordRuleVo.getRuleNum());
            } else {
                ruleText = ApplicationDelegate.getString(R.string.At_least_x_upper_case,
                        passwordRuleVo.getRuleNum());
            }

        } else if (passwordRuleVo.getRuleName().equals("digit")) {
            if (passwordRuleVo.getRuleNum() > 1) {
                ruleText = ApplicationDelegate.getString(R.string.At_least_x_numeric_characters,
                        passwordRuleVo.getRuleNum());
            } else {
                ruleText = ApplicationDelegate.getString(R.string.At_least_x_numeric_character,
                        passwordRuleVo.getRuleNum());
            }

        } else if (passwordRuleVo.getRuleName().equals("special")) {
            if (passwordRuleVo.getRuleNum() > 1) {
                ruleText = ApplicationDelegate.getString(R.string.At_least_x_special_characters,
                        passwordRuleVo.getRuleNum());
            } else {
                ruleText = ApplicationDelegate.getString(R.string.At_least_x_special_character,
                        passwordRuleVo.getRuleNum());
            }
        }


        holder.text.setText(ruleText);
        return convertView;
    }

    /**
     * Sets the matched flag of every rule from the password and then redraws the list. An empty
     * list returns false without notifying.
     */
    public boolean updatePassword(String password) {
        int matchedCount = 0;
        if (passwordRuleVos.size() > 0) {
            for (PasswordRuleVo passwordRuleVo : passwordRuleVos) {
                if (passwordRuleVo.getRuleName().equals("character")) {
                    // An empty or null password fails the length rule directly. Otherwise a rule
                    // with count 8 matches "abcdefgh" (length 8) but not "abc".
                    if (TextUtils.isEmpty(password)) {
                        passwordRuleVo.setMatched(false);
                    } else {
                        passwordRuleVo.setMatched(password.length() >= passwordRuleVo.getRuleNum());
                    }

                }
                if (passwordRuleVo.getRuleName().equals("lowercase")) {
                    // Each repetition skips any non-lowercase characters and then consumes one
                    // lowercase letter, so find() succeeds when the password holds at least
                    // ruleNum lowercase letters anywhere. For ruleNum 2, "aB3c" matches as "a"
                    // then "B3c", while "aB3" fails. A ruleNum of 0 matches the empty string, so
                    // that rule always passes.
                    String regex = "(?:[^a-z]*[a-z]){"+passwordRuleVo.getRuleNum()+",}";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(password);
                    passwordRuleVo.setMatched(matcher.find());
                }
                if (passwordRuleVo.getRuleName().equals("uppercase")) {
                    // Uses the same counting as the lowercase rule, over A to Z.
                    String regex = "(?:[^A-Z]*[A-Z]){"+passwordRuleVo.getRuleNum()+",}";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(password);
                    passwordRuleVo.setMatched(matcher.find());
                }

                if (passwordRuleVo.getRuleName().equals("digit")) {
                    // Uses the same counting over the digits 0 to 9. For example, ruleNum 1
                    // matches "pass1" but not "pass".
                    String regex = "(?:[^0-9]*[0-9]){"+passwordRuleVo.getRuleNum()+",}";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(password);
                    passwordRuleVo.setMatched(matcher.find());
                }
                if (passwordRuleVo.getRuleName().equals("special")) {
                    // The allowed special characters from the rule description become a quoted
                    // regex character class. Like the rules above, it counts them anywhere in the password.
                    String set = "\\Q" + passwordRuleVo.getRuleDesc() + "\\E";
                    // [^set] and [set] are complements, so each repetition runs up to and
                    // including the next allowed special character. With ruleNum 2 and the set
                    // "!@", "a!b@" matches and "a!b" does not.
                    String regex = "(?:[^" + set + "]*[" + set + "]){" + passwordRuleVo.getRuleNum() + ",}";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(password);
                    passwordRuleVo.setMatched(matcher.find());
                }

                // matchedCount counts matched rules and is compared with the list size after the loop.
                if (passwordRuleVo.isMatched()) {
                    matchedCount++;
                }
            }
            // Runs before the result is returned, so rows show the new state even when not all
            // rules pass.
            this.notifyDataSetChanged();
            // Equality with the size means every rule is currently matched. A rule whose name is
            // outside the five keeps its previous flag, and that flag is still counted.
            if (matchedCount == this.passwordRuleVos.size()) {
                return true;
            }
        }

        return false;

    }

    /**
     * Caches the row's two child views and is stored as the row view's tag.
     */
    class ViewHolder {
        ImageView indicator;
        TextView text;
    }
}
