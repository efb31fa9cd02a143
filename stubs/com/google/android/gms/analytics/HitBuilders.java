// Stand-in for Google Analytics' HitBuilders (Play services): builds the hit a Tracker keeps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("tipo", "pantalla");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("tipo", "evento");
        }

        public EventBuilder setCategory(String category) {
            hit.put("categoria", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("accion", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("etiqueta", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("valor", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
