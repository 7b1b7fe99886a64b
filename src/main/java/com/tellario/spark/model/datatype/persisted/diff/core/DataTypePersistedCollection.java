/*
 * A list of the persisted data types of one version, indexed by id, that can diff itself against
 * an older version and validate itself. Diffing combines each new type's own diffs against the old
 * collection with removal diffs for struct types whose ids are missing here, then sorts everything
 * by apply order. Validation gathers duplicate-name errors, reserved-field-name errors and
 * per-type errors from struct and application types into one ValidationErrorCollection. The list
 * passed in is stored, not copied, and backs get and size.
 */
package com.tellario.spark.model.datatype.persisted.diff.core;

import com.tellario.core.model.Entity;
import com.tellario.core.model.ErrorCodes;
import com.tellario.core.model.ValidationError;
import com.tellario.core.model.ValidationErrorCollection;
import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.spark.model.datatype.persisted.ApplicationTypePersisted;
import com.tellario.spark.model.datatype.persisted.DataTypeEnum;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.StructDataTypeRemoveDiff;

import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.NotImplementedException;

public class DataTypePersistedCollection<T extends DataTypePersisted> extends AbstractList<T> {


	private final List<T> dataTypePersistedList;
	private final Map<Long, T> dataTypePersistedById;

	public DataTypePersistedCollection(Iterable<T> dataTypePersistedIterable) {
		this(iterableToList(dataTypePersistedIterable));
	}

	protected static <U extends DataTypePersisted> List<U> iterableToList(Iterable<U> dataTypePersistedIterable) {
		return StreamSupport.stream(dataTypePersistedIterable.spliterator(), false).collect(Collectors.toList());
	}

	public DataTypePersistedCollection(List<T> dataTypePersistedList) {
		this.dataTypePersistedList = dataTypePersistedList;
		// Collectors.toMap throws IllegalStateException on a duplicate id, so ids must be
		// distinct. The map is built once, so later changes to the backing list are not seen by
		// getById.
		this.dataTypePersistedById = dataTypePersistedList.stream()
				.collect(Collectors.toMap(Entity::getId, dataTypePersisted -> dataTypePersisted));
	}

	public Optional<T> getById(long id) {
		if (dataTypePersistedById.containsKey(id)) {
			return Optional.of(dataTypePersistedById.get(id));
		}
		return Optional.empty();
	}

	/**
	 * Each new-version type computes its own diffs against the whole old collection, and removals
	 * are appended afterwards. The result is a lazy stream sorted stably by getApplyOrder, so
	 * diffs with equal order keep generation order, with modified-type diffs ahead of removal
	 * diffs.
	 */
	public Stream<DataTypePersistedDiff> getDiffFrom(DataTypePersistedCollection<T> oldVersionCollection, ApplicationGroupInstance applicationGroupInstance) {
		var diffListForModifiedDataTypesInThisVersion = this.stream()
				.flatMap(newVersionDataTypePersisted ->
					newVersionDataTypePersisted.getDiffFrom(oldVersionCollection, applicationGroupInstance)
				);

		var diffListForDataTypesRemovedInThisVersion = getRemovedDataTypePersistedDiffStream(oldVersionCollection);

		return
				Stream
				.concat(diffListForModifiedDataTypesInThisVersion, diffListForDataTypesRemovedInThisVersion)
				.sorted(Comparator.comparingInt(DataTypePersistedDiff::getApplyOrder));
	}

	/**
	 * An old-version type counts as removed when no element here has its id. Lookups are filtered
	 * out first, so a removed struct yields a StructDataTypeRemoveDiff, and any other removed
	 * kind, such as an application, throws NotImplementedException once the stream is consumed. A
	 * null old collection, as for a first version, yields no removals.
	 */
	protected Stream<DataTypePersistedDiff> getRemovedDataTypePersistedDiffStream(DataTypePersistedCollection<T> oldVersionCollection) {
		if( oldVersionCollection == null) {
			return Stream.of();
		}
		return oldVersionCollection
					.stream()
					.filter(oldVersionDataType -> this.getById(oldVersionDataType.getId()).isEmpty())
					.filter(oldVersionDataType -> oldVersionDataType.getDataTypeEnum() != DataTypeEnum.LOOKUP)
					.map(oldVersionDataType -> {
						switch (oldVersionDataType.getDataTypeEnum()) {
							case STRUCT:
								return new StructDataTypeRemoveDiff((StructTypePersisted) oldVersionDataType);
							default:
								throw new NotImplementedException("");
						}
					});
	}

	@Override
	public T get(int index) {
		return this.dataTypePersistedList.get(index);
	}

	@Override
	public int size() {
		return this.dataTypePersistedList.size();
	}

	/**
	 * Selects elements by runtime class rather than by DataTypeEnum, then casts them.
	 */
	private Stream<StructTypePersisted> getStructTypes() {
		return this
				.stream()
				.filter(dataType -> dataType instanceof StructTypePersisted)
				.map(dataType -> (StructTypePersisted) dataType);
	}

	/**
	 * The checks are concatenated in a fixed order: duplicate struct names, duplicate struct API
	 * names, reserved field names, duplicate application names, then each struct's and each
	 * application's own validate. Collecting once into an unmodifiable list runs every check, even
	 * after earlier errors.
	 */
	public ValidationErrorCollection validate() {
		Stream<ValidationError> validationErrorStream = Stream.of();
		validationErrorStream = Stream.concat(validationErrorStream, getDuplicateStructNameErrors());
		validationErrorStream = Stream.concat(validationErrorStream, getDuplicateStructAPINameErrors());
		validationErrorStream = Stream.concat(validationErrorStream, getSystemGeneratedNameError());
		validationErrorStream = Stream.concat(validationErrorStream, getDuplicateApplicationNameErrors());
		var structErrors = this.getStructTypes().flatMap(StructTypePersisted::validate);
		validationErrorStream = Stream.concat(validationErrorStream, structErrors);
		var appErrors = this.getApplicationTypes().flatMap(ApplicationTypePersisted::validate);
		validationErrorStream = Stream.concat(validationErrorStream, appErrors);
		List<ValidationError> validationErrors = validationErrorStream.collect(Collectors.toUnmodifiableList());
		return new ValidationErrorCollection(validationErrors);
	}

	/**
	 * A struct is flagged with error 4044 when a field name starts with a double underscore, or
	 * when a field is named with a system name (compared lowercased) and its type is not an audit
	 * or is-deleted type. Because && binds tighter than ||, the double underscore prefix is
	 * rejected whatever the field type. Each struct gets at most one error.
	 */
	private Stream<ValidationError> getSystemGeneratedNameError() {
		return this
				.getStructTypes()
				.filter(st -> st.getFields()
						.stream()
						.anyMatch(field -> field.getName().startsWith("__") ||
								StructFieldPersisted.SYSTEM_NAMES.contains(field.getName().toLowerCase()) && !field.getDataType().getDataTypeEnum().isAuditOrIsDeleteField()
						)
				)
				.map(st -> {
					// The predicate is repeated to name the first offending field; get cannot fail
					// because the outer filter already proved a match exists.
					var firstMatchedField = st.getFields().stream().filter(field -> field.getName().startsWith("__") ||
							StructFieldPersisted.SYSTEM_NAMES.contains(field.getName().toLowerCase()) && !field.getDataType().getDataTypeEnum().isAuditOrIsDeleteField()).findFirst().get();
					return ErrorCodes.getError(4044L, firstMatchedField.getName());
				});
	}

	/**
	 * Underscores are removed and names are lowercased before comparing, so Order_Item and
	 * orderitem collide. Each colliding key gives one 4009 error carrying the normalized key, not
	 * the original names.
	 */
	private Stream<ValidationError> getDuplicateStructNameErrors() {
		var groupedByName = this
				.getStructTypes()
				.collect(Collectors.groupingBy(t -> t.getName().replace("_", "").toLowerCase()));
		return
				groupedByName
						.entrySet()
						.stream()
						.filter(structsByName -> structsByName.getValue().size() > 1)
						.map(Map.Entry::getKey)
						.map(duplicateName -> ErrorCodes.getError(4009L, duplicateName));
	}

	/**
	 * Uses the same normalization on API names and reports error 4015.
	 */
	private Stream<ValidationError> getDuplicateStructAPINameErrors() {
		var groupedByName = this
				.getStructTypes()
				.collect(Collectors.groupingBy(t -> t.getApiName().replace("_", "").toLowerCase()));
		return
				groupedByName
						.entrySet()
						.stream()
						.filter(structsByName -> structsByName.getValue().size() > 1)
						.map(Map.Entry::getKey)
						.map(duplicateName -> ErrorCodes.getError(4015L, duplicateName));
	}

	/**
	 * Runs the same normalized duplicate check over application types and reports error 4018.
	 */
	private Stream<ValidationError> getDuplicateApplicationNameErrors() {
		var groupedByName = this
				.getApplicationTypes()
				.collect(Collectors.groupingBy(t -> t.getName().replace("_", "").toLowerCase()));
		return
				groupedByName
						.entrySet()
						.stream()
						.filter(appsByName -> appsByName.getValue().size() > 1)
						.map(Map.Entry::getKey)
						.map(duplicateName -> ErrorCodes.getError(4018L, duplicateName));
	}

	private Stream<ApplicationTypePersisted> getApplicationTypes() {
		return this
				.stream()
				.filter(applicationType -> applicationType instanceof ApplicationTypePersisted)
				.map(applicationType -> (ApplicationTypePersisted) applicationType);
	}

}
