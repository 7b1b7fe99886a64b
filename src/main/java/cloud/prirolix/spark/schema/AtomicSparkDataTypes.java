/*
 * Adapts persisted atomic column types to Spark's SQL types. Each nested class extends one
 * persisted type and implements SparkDataType by returning the matching Spark type, mostly as a
 * shared singleton. toSparkDataType is the entry point: given a field and its persisted type, it
 * returns a type that is already Spark-aware unchanged. Otherwise a chain of instanceof checks
 * picks an adapter, reading decimal precision and scale from the field. A type with no matching
 * branch raises NotImplementedException.
 */
package cloud.prirolix.spark.schema;

import com.tellario.spark.model.datatype.persisted.AtomicDataTypePersisted;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.spark.sql.types.BooleanType;
import org.apache.spark.sql.types.BooleanType$;
import org.apache.spark.sql.types.ByteType;
import org.apache.spark.sql.types.ByteType$;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.DateType;
import org.apache.spark.sql.types.DateType$;
import org.apache.spark.sql.types.DecimalType;
import org.apache.spark.sql.types.DoubleType;
import org.apache.spark.sql.types.DoubleType$;
import org.apache.spark.sql.types.FloatType;
import org.apache.spark.sql.types.FloatType$;
import org.apache.spark.sql.types.IntegerType;
import org.apache.spark.sql.types.IntegerType$;
import org.apache.spark.sql.types.LongType;
import org.apache.spark.sql.types.LongType$;
import org.apache.spark.sql.types.NullType;
import org.apache.spark.sql.types.NullType$;
import org.apache.spark.sql.types.ShortType;
import org.apache.spark.sql.types.ShortType$;
import org.apache.spark.sql.types.StringType;
import org.apache.spark.sql.types.StringType$;
import org.apache.spark.sql.types.TimestampType;
import org.apache.spark.sql.types.TimestampType$;

/**
 * The adapters are static nested classes, so each can be created with new and no outer instance.
 */
public class AtomicSparkDataTypes {

    /**
     * Maps a persisted long column to Spark's 64-bit LongType.
     */
    public static class SparkLongType extends AtomicDataTypePersisted.LongTypePersisted
            implements SparkDataType<LongType> {


        @Override
        public LongType toDataType() {
            // LongType$.MODULE$ is the Scala singleton behind LongType, so every call returns the
            // same shared instance; the other singleton-returning adapters work the same way.
            return LongType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            // Each adapter that overrides getPgDataType does so this way, so asking it for that
            // type throws NotImplementedException with an empty message.
            throw new NotImplementedException("");
        }
    }

    /**
     * Maps a persisted decimal to a Spark DecimalType whose precision and scale are fixed per
     * instance.
     */
    public static class SparkDecimalType extends AtomicDataTypePersisted.DecimalTypePersisted
            implements SparkDataType<DecimalType> {

        /**
         * Total digit count; no range check happens here, and the value reaches Spark unchanged in
         * toDataType.
         */
        private final int precision;
        /**
         * Digits after the decimal point, also passed to Spark unchecked.
         */
        private final int scale;


        public SparkDecimalType() {
            // The default is precision 38 and scale 6, leaving 38 - 6 = 32 digits before the
            // point.
            this(38, 6);
        }

        public SparkDecimalType(int precision, int scale) {
            this.precision = precision;
            this.scale = scale;
        }

        @Override
        public DecimalType toDataType() {
            // A new DecimalType is built on each call, so precision 10 and scale 2 yield
            // decimal(10,2).
            return DataTypes.createDecimalType(precision, scale);
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Maps a persisted integer to Spark's 32-bit IntegerType.
     */
    public static class SparkIntegerType extends AtomicDataTypePersisted.IntegerTypePersisted
            implements SparkDataType<IntegerType> {

        @Override
        public IntegerType toDataType() {
            return IntegerType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Maps a persisted short to Spark's 16-bit ShortType.
     */
    public static class SparkShortType extends AtomicDataTypePersisted.ShortTypePersisted
            implements SparkDataType<ShortType> {

        @Override
        public ShortType toDataType() {
            return ShortType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Maps a persisted byte to Spark's 8-bit ByteType.
     */
    public static class SparkByteType extends AtomicDataTypePersisted.ByteTypePersisted
            implements SparkDataType<ByteType> {

        @Override
        public ByteType toDataType() {
            return ByteType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Maps a persisted double to Spark's DoubleType.
     */
    public static class SparkDoubleType extends AtomicDataTypePersisted.DoubleTypePersisted
            implements SparkDataType<DoubleType> {

        @Override
        public DoubleType toDataType() {
            return DoubleType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Maps a persisted float to Spark's FloatType.
     */
    public static class SparkFloatType extends AtomicDataTypePersisted.FloatTypePersisted
            implements SparkDataType<FloatType> {

        @Override
        public FloatType toDataType() {
            return FloatType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Renders an ID column as a Spark long. IDs then share LongType with plain long columns, so
     * the Spark schema alone cannot tell them apart.
     */
    public static class SparkIDType extends AtomicDataTypePersisted.IDTypePersisted
            implements SparkDataType<LongType> {

        @Override
        public LongType toDataType() {
            return LongType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Renders the is-deleted marker as a Spark boolean.
     */
    public static class SparkIsDeletedType extends AtomicDataTypePersisted.IsDeletedPersisted
            implements SparkDataType<BooleanType> {

        @Override
        public BooleanType toDataType() {
            return BooleanType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Renders a creation time as a Spark timestamp.
     */
    public static class SparkCreatedOnType extends AtomicDataTypePersisted.CreatedOnPersisted
            implements SparkDataType<TimestampType> {

        @Override
        public TimestampType toDataType() {
            return TimestampType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Renders a modification time as a Spark timestamp, the same type used for creation time.
     */
    public static class SparkModifiedOnType extends AtomicDataTypePersisted.ModifiedOnPersisted
            implements SparkDataType<TimestampType> {

        @Override
        public TimestampType toDataType() {
            return TimestampType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Renders the creator reference as a Spark long.
     */
    public static class SparkCreatedByType extends AtomicDataTypePersisted.CreatedByPersisted
            implements SparkDataType<LongType> {

        @Override
        public LongType toDataType() {
            return LongType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Renders the modifier reference as a Spark long.
     */
    public static class SparkModifiedByType extends AtomicDataTypePersisted.ModifiedByPersisted
            implements SparkDataType<LongType> {

        @Override
        public LongType toDataType() {
            return LongType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Renders an external ID as a Spark string, unlike the internal ID adapter, which gives a
     * long.
     */
    public static class SparkExternalIDType extends AtomicDataTypePersisted.ExternalIDTypePersisted
            implements SparkDataType<StringType> {

        @Override
        public StringType toDataType() {
            return StringType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Maps a persisted string to Spark's StringType.
     */
    public static class SparkStringType extends AtomicDataTypePersisted.StringTypePersisted
            implements SparkDataType<StringType> {

        @Override
        public StringType toDataType() {
            return StringType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Maps a persisted date to Spark's DateType.
     */
    public static class SparkDateType extends AtomicDataTypePersisted.DateTypePersisted
            implements SparkDataType<DateType> {

        @Override
        public DateType toDataType() {
            return DateType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Maps a persisted boolean to Spark's BooleanType.
     */
    public static class SparkBooleanType extends AtomicDataTypePersisted.BooleanTypePersisted
            implements SparkDataType<BooleanType> {

        @Override
        public BooleanType toDataType() {
            return BooleanType$.MODULE$;
        }

        @Override
        public String getPgDataType() {
            throw new NotImplementedException("");
        }
    }

    /**
     * Maps a persisted timestamp to Spark's TimestampType. This class does not override
     * getPgDataType, so that call goes to the inherited method.
     */
    public static class SparkTimestampType extends AtomicDataTypePersisted.TimeStampTypePersisted
            implements SparkDataType<TimestampType> {

        @Override
        public TimestampType toDataType() {
            return TimestampType$.MODULE$;
        }
    }

    /**
     * Maps a persisted null type to Spark's NullType. Like the timestamp adapter, it keeps the
     * inherited getPgDataType.
     */
    public static class SparkNullType extends AtomicDataTypePersisted.NullTypePersisted
            implements SparkDataType<NullType> {
        @Override
        public NullType toDataType() {
            return NullType$.MODULE$;
        }
    }

    /**
     * Converts one persisted type to its Spark-aware adapter. structFieldPersisted is read only in
     * the decimal branch, where it supplies precision and scale.
     */
    public static DataTypePersisted toSparkDataType(StructFieldPersisted structFieldPersisted, DataTypePersisted dataTypePersisted) {
        // A value that already implements SparkDataType comes back as the same object, so calling
        // this again on its own result changes nothing.
        if (dataTypePersisted instanceof SparkDataType) return dataTypePersisted;
        // The checks run top to bottom and the first matching instanceof wins. Each later branch
        // builds a fresh adapter.
        if (dataTypePersisted instanceof AtomicDataTypePersisted.LongTypePersisted)
            return new SparkLongType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.IDTypePersisted)
            return new SparkIDType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.StringTypePersisted)
            return new SparkStringType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.DecimalTypePersisted) {
            // Precision and scale come from the field, not from the type object; a field reporting
            // precision 12 and scale 4 yields an adapter for decimal(12,4).
            AtomicDataTypePersisted.DecimalTypePrecisionScale decimalTypePrecisionScale = structFieldPersisted.getDecimalTypePrecisionScale();
            return new SparkDecimalType(decimalTypePrecisionScale.getPrecision(),
                    decimalTypePrecisionScale.getScale());
        }
        if (dataTypePersisted instanceof AtomicDataTypePersisted.IntegerTypePersisted)
            return new SparkIntegerType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.NullTypePersisted)
            return new SparkNullType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.ShortTypePersisted)
            return new SparkShortType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.ByteTypePersisted)
            return new SparkByteType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.DoubleTypePersisted)
            return new SparkDoubleType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.FloatTypePersisted)
            return new SparkFloatType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.DateTypePersisted)
            return new SparkDateType();
        // Auto-number values have no adapter of their own and become a plain SparkLongType, so the
        // result no longer carries the auto-number class.
        if (dataTypePersisted instanceof AtomicDataTypePersisted.AutoNumberTypePersisted)
            return new SparkLongType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.BooleanTypePersisted)
            return new SparkBooleanType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.TimeStampTypePersisted)
            return new SparkTimestampType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.ExternalIDTypePersisted)
            return new SparkExternalIDType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.IsDeletedPersisted)
            return new SparkIsDeletedType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.CreatedOnPersisted)
            return new SparkCreatedOnType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.CreatedByPersisted)
            return new SparkCreatedByType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.ModifiedOnPersisted)
            return new SparkModifiedOnType();
        if (dataTypePersisted instanceof AtomicDataTypePersisted.ModifiedByPersisted)
            return new SparkModifiedByType();

        // Every type matched by no branch above ends here. A null dataTypePersisted also reaches
        // this line, because instanceof is false for null, and getClass then throws
        // NullPointerException.
        throw new NotImplementedException(String.format("%s is not supported yet as SparkDataType",
                dataTypePersisted.getClass().getName()));
    }

    public static void main(String[] args) {
        new SparkStringType();
    }

}
