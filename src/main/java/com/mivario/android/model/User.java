/*
 * Describes one user: id, avatar URL, gender, stream account, name and admin flag; the two
 * constants are the gender strings "male" and "female".
 */
package com.mivario.android.model;

public class User {
    public long Id;
    public String AvatarUrl;
    public String Gender;
    public String IlvbStreamAccount;
    public String Username;
    public boolean AdminUser;
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";
}
