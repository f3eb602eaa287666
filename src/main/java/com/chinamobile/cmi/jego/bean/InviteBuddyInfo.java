package com.chinamobile.cmi.jego.bean;

import java.io.Serializable;

/**
 * A contact picked for a buddy invitation: the row id (phone or contact) and the name. Equal when
 * both are equal, so a list can be searched and cleared with a new instance for the same row.
 */
public class InviteBuddyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private final String name;

    public InviteBuddyInfo(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof InviteBuddyInfo)) {
            return false;
        }
        InviteBuddyInfo other = (InviteBuddyInfo) o;
        return id == other.id && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
