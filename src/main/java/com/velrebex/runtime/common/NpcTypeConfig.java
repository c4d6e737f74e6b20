/*
 * Gson-mapped NPC type: a display name, a job-site block id and trade levels keyed by string,
 * where each level lists slots and each slot holds picks and weighted choices of buy, buyB and
 * sell items.
 */
package com.velrebex.runtime.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public final class NpcTypeConfig {
    public String id;
    @SerializedName("display_name")
    public String displayName;
    @SerializedName("job_site_block")
    public String jobSiteBlock;
    public TradeLevels trades;

    public static final class TradeLevels {
        public Map<String, TradeLevel> levels;
    }

    public static final class TradeLevel {
        public List<TradeSlot> slots;
    }

    public static final class TradeSlot {
        /**
         * One pick applies when the key is absent from the JSON.
         */
        public int picks = 1;
        public List<TradeChoice> choices;
    }

    public static final class TradeChoice {
        /**
         * Initializers are the values Gson keeps for absent keys: weight 1, 12 max uses, 1 reward
         * exp and a 0.05 price multiplier.
         */
        public int weight = 1;
        public TradeItem buy;
        @SerializedName("buy_b")
        public TradeItem buyB;
        public TradeItem sell;
        @SerializedName("max_uses")
        public int maxUses = 12;
        @SerializedName("reward_exp")
        public int rewardExp = 1;
        @SerializedName("price_multiplier")
        public float priceMultiplier = 0.05F;
    }

    public static final class TradeItem {
        public String id;
        public int count = 1;
    }
}
