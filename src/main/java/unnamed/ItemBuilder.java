/*
 * Collects field values for an Item and passes them to its constructor in one call. Only the
 * sequence number has a setter here, so every other field keeps its Java default (null, false or
 * 0) when build runs.
 */
package unnamed;

import java.util.List;

public class ItemBuilder {
        private Category category;

        private String imageUrl;

        private String thumbnailUrl;
        private Object extra;
        private Status2 status;
        private Integer count;
        private boolean hidden;
        private String label;

        // -1 until a sequence number is set
        private long sequenceNumber = -1;
        private String subtitle;
        private String code;
        private long createdTime;
        private String author;
        private long updatedTime;
        private String description;
        private boolean featured;
        private Object payload;
        private int level;
        private boolean locked;
        private Item params;
        private String url;
        private String title;
        private boolean pinned;
        private Owner owner;
        private boolean deleted;
        private List<String> tags;
        private String slug;
        private Location2 location;

        public  ItemBuilder setSequenceNumber(long sequenceNumber){
            this.sequenceNumber = sequenceNumber;
            return this;
        }

        /**
         * Arguments are passed by position, so their order must follow Item's constructor rather
         * than the field declarations. For example, thumbnailUrl and location come after
         * description. Each call creates a new Item.
         */
        public Item build() {
            return new Item(category, imageUrl, extra, status, count, hidden, label, sequenceNumber, subtitle, code, createdTime, author, updatedTime, description, thumbnailUrl, location, featured, payload, level, locked, params, url, title, pinned, owner, deleted, tags, slug);
        }
    }
