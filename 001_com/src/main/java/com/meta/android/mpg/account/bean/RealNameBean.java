/*
 * Holds the data models for real-name authentication results. PlayGameBean carries whether play is
 * allowed and the time-limit settings that go with it. RechargeBean says whether recharging is
 * allowed, and RechargeConfig holds three recharge caps. PlayGameBean has no setters, so it is
 * fixed once constructed and is normally built through its Builder. The Builder's field defaults
 * repeat the bean's own, so new PlayGameBean() and new Builder().build() hold the same values. The
 * two recharge classes stay mutable through setters.
 */
package com.meta.android.mpg.account.bean;

import java.io.Serializable;

/**
 * 实名认证相关数据model
 */
public class RealNameBean {

    /**
     * 游戏限时
     */
    public static class PlayGameBean implements Serializable {

        /**
         * 是否允许进行游戏
         */
        private boolean canPlayGame = true;

        /**
         * The default of 0 pairs with canPlayGame true as the unrestricted state. Other reason
         * values are not defined in this class.
         */
        private int canNotPlayReason = 0;

        @Override
        public String toString() {
            return "PlayGameBean{" +
                    "canPlayGame=" + canPlayGame +
                    ", canNotPlayReason=" + canNotPlayReason +
                    ", durationLimit=" + durationLimit +
                    ", amHour=" + amHour +
                    ", pmHour=" + pmHour +
                    ", weekdaysDuration=" + weekdaysDuration +
                    ", holidayDuration=" + holidayDuration +
                    ", remainderTime=" + remainderTime +
                    '}';
        }

        /**
         * These defaults are repeated in Builder. Change both places together, or a bean from the
         * no-arg constructor and one from an empty Builder will differ.
         */
        private int durationLimit = 60;
        /**
         * Neither the bean nor the Builder checks these hours or the durations, so any int set on
         * the Builder is stored as given.
         */
        private int amHour = 8;
        private int pmHour = 22;
        private int weekdaysDuration = 90;
        private int holidayDuration = 180;

        /**
         * -1 is what remains when the Builder never sets it, so readers can tell an unset value
         * from a real 0.
         */
        private long remainderTime = -1;

        /**
         * Leaves every field at its initializer default: play allowed, reason 0, and the default
         * limits.
         */
        public PlayGameBean() {

        }

        /**
         * Copies all eight builder fields. Builder fields are primitives, so later changes to the
         * same Builder do not reach a bean already built.
         */
        public PlayGameBean(Builder builder) {
            this.canPlayGame = builder.canPlayGame;
            this.canNotPlayReason = builder.canNotPlayReason;
            this.durationLimit = builder.durationLimit;
            this.amHour = builder.amHour;
            this.pmHour = builder.pmHour;
            this.weekdaysDuration = builder.weekdaysDuration;
            this.holidayDuration = builder.holidayDuration;
            this.remainderTime = builder.remainderTime;

        }

        //region getter
        public boolean isCanPlayGame() {
            return canPlayGame;
        }

        public int getCanNotPlayReason() {
            return canNotPlayReason;
        }

        public int getDurationLimit() {
            return durationLimit;
        }

        public int getAmHour() {
            return amHour;
        }


        public int getPmHour() {
            return pmHour;
        }


        public int getWeekdaysDuration() {
            return weekdaysDuration;
        }

        public int getHolidayDuration() {
            return holidayDuration;
        }

        public long getRemainderTime() {
            return remainderTime;
        }
        //endregion

        public static class Builder {
            /**
             * These mirror the PlayGameBean defaults, so a setter left uncalled gives the same
             * value as a default bean.
             */
            private boolean canPlayGame = true;
            private int canNotPlayReason = 0;
            private int durationLimit = 60;
            private int amHour = 8;
            private int pmHour = 22;
            private int weekdaysDuration = 90;
            private int holidayDuration = 180;
            private long remainderTime = -1;

            /**
             * Each setter returns the Builder so calls can be chained. For example, new
             * Builder().setCanPlayGame(false).setCanNotPlayReason(2).build() gives a bean with
             * those two values and the defaults for the rest.
             */
            public Builder setCanPlayGame(boolean canPlayGame) {
                this.canPlayGame = canPlayGame;
                return this;
            }

            public Builder setCanNotPlayReason(int canNotPlayReason) {
                this.canNotPlayReason = canNotPlayReason;
                return this;
            }

            public Builder setDurationLimit(int durationLimit) {
                this.durationLimit = durationLimit;
                return this;
            }

            public Builder setAmHour(int amHour) {
                this.amHour = amHour;
                return this;
            }

            public Builder setPmHour(int pmHour) {
                this.pmHour = pmHour;
                return this;
            }

            public Builder setWeekdaysDuration(int weekdaysDuration) {
                this.weekdaysDuration = weekdaysDuration;
                return this;
            }

            public Builder setHolidayDuration(int holidayDuration) {
                this.holidayDuration = holidayDuration;
                return this;
            }

            public Builder setRemainderTime(long remainderTime) {
                this.remainderTime = remainderTime;
                return this;
            }

            /**
             * Each call makes a new bean from the current builder values, so one Builder can
             * produce several beans.
             */
            public PlayGameBean build() {
                return new PlayGameBean(this);
            }
        }
    }

    /**
     * 充值限制
     */
    public static class RechargeBean {

        /**
         * Keeps the defaults: recharge allowed, reason 0.
         */
        public RechargeBean() {

        }

        /**
         * Field initializers run before this body, so the arguments passed here override the true
         * and 0 defaults.
         */
        public RechargeBean(boolean isCanRecharge, int canNotRechargeReason) {
            this.canRecharge = isCanRecharge;
            this.canNotRechargeReason = canNotRechargeReason;
        }

        /**
         * 是否允许充值
         */
        private boolean canRecharge = true;

        /**
         * 不能充值的原因
         */
        private int canNotRechargeReason = 0;

        public int getCanNotRechargeReason() {
            return canNotRechargeReason;
        }

        /**
         * Unlike PlayGameBean, this class can be changed after construction, so a shared instance
         * sees every later set call.
         */
        public void setCanNotRechargeReason(int canNotRechargeReason) {
            this.canNotRechargeReason = canNotRechargeReason;
        }

        public void setCanRecharge(boolean canRecharge) {
            this.canRecharge = canRecharge;
        }

        public boolean isCanRecharge() {
            return canRecharge;
        }
    }

    /**
     * 充值限额数据
     */
    public static class RechargeConfig {
        /**
         * 周充限额
         */
        private long maxWeekRecharge;
        /**
         * 月充限额
         */
        private long maxMonthRecharge;
        /**
         * 单次充值限额
         */
        private long maxSingleRecharge;

        /**
         * All three caps start at 0 until set. This class does not enforce any order between the
         * single, weekly and monthly amounts.
         */
        public void setMaxSingleRecharge(long single) {
            this.maxSingleRecharge = single;
        }

        public void setMaxWeekRecharge(long week) {
            this.maxWeekRecharge = week;
        }

        public void setMaxMonthRecharge(long month) {
            this.maxMonthRecharge = month;
        }

        public long getMaxSingleRecharge() {
            return maxSingleRecharge;
        }

        public long getMaxWeekRecharge() {
            return maxWeekRecharge;
        }

        public long getMaxMonthRecharge() {
            return maxMonthRecharge;
        }
    }

}
