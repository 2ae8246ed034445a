/*
 * In the reply, location and employer are nested objects. The private Page and Work classes mirror
 * that shape so the getters can flatten it into plain strings.
 */
package net.bravatec.apis;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook Graph /me user: id, name, email, gender, location{name}, work[{employer{name}}].
 */
public class FbUser {

    private String id;

    private String name;

    private String email;

    private String gender;

    private Page location;

    private List<Work> work;

    public FbUser() {
    }

    /**
     * Builds the same nested shape from flat values. A null location or employer name leaves that
     * part null, so its getter returns null.
     */
    public FbUser(String id, String name, String email, String gender, String location, String employerName) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.gender = gender;
        if (location != null) {
            this.location = new Page(location);
        }
        if (employerName != null) {
            this.work = new ArrayList<>();
            this.work.add(new Work(new Page(employerName)));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location == null ? null : location.name;
    }

    public String getEmployerName() {
        // Only the first work entry counts. No work, an empty list, or a first entry without an
        // employer all give null.
        if (work == null || work.isEmpty() || work.get(0).employer == null) {
            return null;
        }
        return work.get(0).employer.name;
    }

    private static class Page {
        private String name;

        Page(String name) {
            this.name = name;
        }
    }

    private static class Work {
        private Page employer;

        Work(Page employer) {
            this.employer = employer;
        }
    }
}
