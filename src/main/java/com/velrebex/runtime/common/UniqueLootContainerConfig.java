/*
 * Gson-mapped settings for one structure's container: duplicate mode, roll count, empty weight and
 * item choices with optional kind, durability, enchantment, potion and component data.
 */
package com.velrebex.runtime.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public final class UniqueLootContainerConfig {
    @SerializedName("structure_id")
    public String structureId;
    @SerializedName("container_id")
    public String containerId;
    @SerializedName("duplicate_mode")
    public String duplicateMode;
    public int rolls;
    @SerializedName("empty_weight")
    public int emptyWeight;
    public List<Choice> choices;

    public static final class Choice {
        public String id;
        /**
         * Boxed, so an absent weight stays null rather than 0.
         */
        public Integer weight;
        public Map<String, Object> durability;
        @SerializedName("item_kind")
        public String itemKind;
        public Map<String, Integer> enchantments;
        public Map<String, Object> potion;
        public Map<String, Object> components;
    }
}
