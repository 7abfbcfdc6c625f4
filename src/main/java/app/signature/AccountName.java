package app.signature;

import app.util.AppFiles;

public class AccountName {
    public String domain = "";
    public String user = "";

    public AccountName(String name) {
        // The backslash is tested first, so "a@b\c" gives domain "a@b" and user "c"; a name with
        // neither separator becomes a user with an empty domain.
        int pos = name.indexOf("\\");
        if (pos >= 0) {
            this.domain = name.substring(0, pos);
            this.user = name.substring(pos + 1);
            return;
        }
        int pos2 = name.indexOf("@");
        if (pos2 >= 0) {
            this.user = name.substring(0, pos2);
            this.domain = name.substring(pos2 + 1);
            return;
        }
        this.user = name;
        this.domain = "";
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = false;
        if (!(obj instanceof AccountName)) {
            return false;
        }
        AccountName accountName = (AccountName) obj;
        if (this.user.equalsIgnoreCase(accountName.user) && this.domain.equalsIgnoreCase(accountName.domain)) {
            z = true;
        }
        return z;
    }

    @Override
    public int hashCode() {
        // Upper-casing toString keeps hashing in line with the case-blind equals: "corp\Bob" and
        // "CORP\bob" both hash "CORP\BOB".
        return toString().toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        // Both input forms print in backslash form, so "bob@corp" prints as "corp\bob".
        return AppFiles.isNullOrEmpty(this.domain) ? this.user : this.domain + "\\" + this.user;
    }
}
