/*
 * Represents a lookup column, which refers to another structure, as a Spark long value. A copy
 * constructor lifts a plain persisted lookup into this Spark-aware form.
 */
package cloud.prirolix.spark.schema;

import com.tellario.spark.model.datatype.persisted.StructLookUpTypePersisted;

import org.apache.spark.sql.types.LongType;
import org.apache.spark.sql.types.LongType$;

public class SparkLookUpType extends StructLookUpTypePersisted
        implements SparkDataType<LongType> {

    /**
     * Leaves every inherited field as the superclass's no-argument constructor sets it.
     */
    public SparkLookUpType() {
    }

    public SparkLookUpType(StructLookUpTypePersisted structLookUpTypePersisted) {
        super(structLookUpTypePersisted.getId(),
                structLookUpTypePersisted.getEntityCode(),
                structLookUpTypePersisted.getReferencedStructTypeId(),
                structLookUpTypePersisted.getName(),
                structLookUpTypePersisted.getDisplayContextId());

        // The referenced structure object is not among the super constructor's arguments, so it is
        // copied with a separate setter after construction.
        super.setReferencedStructType(structLookUpTypePersisted.getReferencedStructType());
    }

    @Override
    public LongType toDataType() {
        // Every lookup appears in Spark as LongType, whichever structure it points to.
        return LongType$.MODULE$;
    }
}
