package app.form.model;

import org.w3c.dom.Element;

import h.b.b_2;

public class FormInfo {
        /**
         * Both fields start empty and are only overwritten by non-null values, so neither is null
         * after construction.
         */
        public String name = "";
        public String description = "";

        public FormInfo(b_2 form) {
            String n = form.n("name");
            String d = b_2.b.equals(form.k("description")) ? null : form.n("description");
            if (n != null) name = n;
            if (d != null) description = d;
        }

        public b_2 toNode() {
            b_2 node = new b_2();
            node.a("name", name);
            node.a("description", description);
            return node;
        }

        public FormInfo(Element info) {
            String n = info.getAttribute("name");
            String d = info.getAttribute ("description");
            if (n != null) name = n;
            if (d != null) description = d;
        }
    }
