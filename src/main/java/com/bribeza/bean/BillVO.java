/*
 * Holds one bill entry as read-only values, except that the from, to and number fields of its
 * Options have setters. Every String field starts as "" and options starts as an empty Options, so
 * a new instance returns blanks rather than null until values are assigned.
 */
package com.bribeza.bean;

/**
 * One entry of the billing history (getBillList): a charge or credit with the balance before and
 * after it; options hold the details of its type.
 */
public class BillVO {
    private String createTime = "";
    /**
     * Amounts and balances are Strings, not numbers, so any arithmetic or comparison on them needs
     * parsing first, and parsing "" fails.
     */
    private String charge = "";
    private String beforeBalance = "";
    private String afterBalance = "";
    private int type;
    private Options options = new Options();

    public String getCreateTime() {
        return createTime;
    }

    public String getCharge() {
        return charge;
    }

    public String getBeforeBalance() {
        return beforeBalance;
    }

    public String getAfterBalance() {
        return afterBalance;
    }

    public int getType() {
        return type;
    }

    public Options getOptions() {
        return options;
    }

    /**
     * Details of a bill; which fields are filled depends on the bill's type.
     */
    public static class Options {
        private String amount = "";
        /**
         * gift is a float while amount is a String, so one must be converted before the two can be
         * combined.
         */
        private float gift;
        private String purchaseMethod = "";
        private String direction = "";
        private long duration;
        private String from = "";
        private String to = "";
        private String countryCode = "";
        private String number = "";
        private String text = "";
        /**
         * Options has its own type code, separate from BillVO's type; both default to 0 when never
         * assigned.
         */
        private int type;
        private String count = "";
        private String successCount = "";

        public String getAmount() {
            return amount;
        }

        public float getGift() {
            return gift;
        }

        public String getPurchaseMethod() {
            return purchaseMethod;
        }

        public String getDirection() {
            return direction;
        }

        public long getDuration() {
            return duration;
        }

        public String getFrom() {
            return from;
        }

        /**
         * from, to and number are the only mutable parts of a bill, so callers can rewrite them in
         * place after the entry is built.
         */
        public void setFrom(String from) {
            this.from = from;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getText() {
            return text;
        }

        public int getType() {
            return type;
        }

        public String getCount() {
            return count;
        }

        public String getSuccessCount() {
            return successCount;
        }
    }
}
