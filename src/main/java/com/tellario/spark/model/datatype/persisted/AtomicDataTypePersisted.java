/*
 * Base for the fixed scalar data types; each nested subclass names the PostgreSQL column type used
 * to store its values. The constructor derives the id, enum and name from the concrete subclass
 * through DataTypeEnum.valueOf. As a result, every instance of one subclass carries the same
 * identity and needs no arguments. DecimalTypePrecisionScale sits alongside as a separate holder
 * of decimal precision and scale with default values.
 */
package com.tellario.spark.model.datatype.persisted;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.apache.commons.lang3.NotImplementedException;

public abstract class AtomicDataTypePersisted extends DataTypePersisted {

    public AtomicDataTypePersisted() {
        // Passes nulls up and fills in the id, enum and name afterwards. They depend on
        // this.getClass(), which cannot be used in the arguments of the super call.
        super(null, null, null, null);
        DataTypeEnum dataTypeEnum = DataTypeEnum.valueOf(this.getClass());
        // The id is the enum's int value widened to long, so every instance of a subclass has the
        // same id.
        this.setId((long)dataTypeEnum.getValue());
        this.setDataTypeEnum(dataTypeEnum);
        this.setName(dataTypeEnum.name());
    }

    @JsonIgnore
    public abstract String getPgDataType();


    public static class LongTypePersisted extends AtomicDataTypePersisted {

        @Override
        public String getPgDataType() {
            return "BIGINT";
        }
    }

    public static class IntegerTypePersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "INTEGER";
        }
    }

    public static class StringTypePersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "TEXT";
        }
    }

    /**
     * Shares TIMESTAMPTZ with TimeStampTypePersisted, so the two differ only in their enum
     * constant, not in the column type.
     */
    public static class DateTypePersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "TIMESTAMPTZ";
        }
    }

    public static class TimeStampTypePersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "TIMESTAMPTZ";
        }
    }

    public static class ShortTypePersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "SMALLINT";
        }
    }

    /**
     * Mapped to SMALLINT like ShortTypePersisted, since PostgreSQL has no one-byte integer type.
     */
    public static class ByteTypePersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "SMALLINT";
        }
    }

    public static class DoubleTypePersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "DOUBLE PRECISION";
        }
    }

    public static class FloatTypePersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "REAL";
        }
    }

    public static class BooleanTypePersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "BOOLEAN";
        }
    }

    /**
     * IsDeleted, ModifiedOn, ModifiedBy, CreatedOn and CreatedBy map to the same BOOLEAN,
     * TIMESTAMPTZ and BIGINT columns as the general types. As separate classes, though, each gets
     * its own enum constant and id.
     */
    public static class IsDeletedPersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "BOOLEAN";
        }
    }

    public static class ModifiedOnPersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "TIMESTAMPTZ";
        }
    }

    public static class ModifiedByPersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "BIGINT";
        }
    }

    public static class CreatedOnPersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "TIMESTAMPTZ";
        }
    }

    public static class CreatedByPersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "BIGINT";
        }
    }

    public static class NullTypePersisted extends AtomicDataTypePersisted {

        @Override
        public String getPgDataType() {
            // Has no column type; calling this throws NotImplementedException with an empty
            // message.
            throw new NotImplementedException("");
        }
    }

    public static class AutoNumberTypePersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            // BIGSERIAL makes PostgreSQL create a bigint column filled from a sequence.
            return "BIGSERIAL";
        }
    }

    public static class IDTypePersisted extends AtomicDataTypePersisted{

        @Override
        public String getPgDataType() {
            return "BIGINT";
        }

        /**
         * Alternative to getPgDataType for an auto-incrementing ID column: BIGSERIAL instead of
         * BIGINT.
         */
        @JsonIgnore
        public String getIDAutoIncrementPgDataType() {
            return "BIGSERIAL";
        }
    }

    public static class ExternalIDTypePersisted extends AtomicDataTypePersisted {

        @Override
        public String getPgDataType() {
            return "TEXT";
        }
    }


    public static class DecimalTypePersisted extends AtomicDataTypePersisted {

        @Override
        public String getPgDataType() {
          // DECIMAL with no precision or scale; DecimalTypePrecisionScale is not applied here.
          return "DECIMAL";
        }
    }

    public static class DecimalTypePrecisionScale {

        /**
         * With precision 38 and scale 6, a value holds up to 38 significant digits, 6 of them
         * after the decimal point, which leaves 32 before it.
         */
        public final static int DEFAULT_DECIMAL_PRECISION = 38;
        public final static int DEFAULT_DECIMAL_SCALE = 6;

        /**
         * The no-arg constructor keeps the defaults through the field initializers; the
         * two-argument constructor replaces both.
         */
        public DecimalTypePrecisionScale() {}

        public DecimalTypePrecisionScale(int precision, int scale) {
            this.precision = precision;
            this.scale = scale;
        }

        private int precision = DEFAULT_DECIMAL_PRECISION;
        private int scale = DEFAULT_DECIMAL_SCALE;

        public int getPrecision() {
            return precision;
        }

        public void setPrecision(int precision) {
            this.precision = precision;
        }

        public int getScale() {
            return scale;
        }

        public void setScale(int scale) {
            this.scale = scale;
        }
    }
}
