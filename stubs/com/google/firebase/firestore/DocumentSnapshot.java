// Part of the Cloud Firestore replacement (see FirebaseFirestore): one stored document's fields.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import org.json.JSONObject;

public class DocumentSnapshot {
    private final String id;
    private final JSONObject data;

    DocumentSnapshot(String id, JSONObject data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /**
     * Only top-level fields are found here, unlike Firestore, where a dotted path such as a.b
     * reaches nested fields.
     */
    public boolean contains(String field) {
        return data.has(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) data.opt(field);
    }

    public Long getLong(String field) {
        Number value = (Number) data.opt(field);
        return value == null ? null : value.longValue();
    }

    public String getString(String field) {
        return (String) data.opt(field);
    }

    public Timestamp getTimestamp(String field) {
        JSONObject value = data.optJSONObject(field);
        return value == null ? null : new Timestamp(value.optLong("seconds"), value.optInt("nanoseconds"));
    }
}
