/*
 * Builds a PostgreSQL-dialect SELECT that joins two tables, aliased _left and _right. The
 * constructor stores two table descriptions, a join-type string and a column map, and getSql reads
 * them afresh on each call. getSql creates a new vendor and its factories, ANDs one equality per
 * map entry into the ON condition, picks the join kind through the private helper, and renders the
 * query as a string. Only the table names are read from the descriptions here.
 */
package cloud.prirolix.spark.sql.generator;

import java.util.Map;

import org.sql.generation.api.grammar.builders.booleans.BooleanBuilder;
import org.sql.generation.api.grammar.builders.query.ColumnsBuilder;
import org.sql.generation.api.grammar.builders.query.QuerySpecificationBuilder;
import org.sql.generation.api.grammar.builders.query.TableReferenceBuilder;
import org.sql.generation.api.grammar.common.SetQuantifier;
import org.sql.generation.api.grammar.factories.BooleanFactory;
import org.sql.generation.api.grammar.factories.ColumnsFactory;
import org.sql.generation.api.grammar.factories.QueryFactory;
import org.sql.generation.api.grammar.factories.TableReferenceFactory;
import org.sql.generation.api.grammar.query.QueryExpression;
import org.sql.generation.api.grammar.query.TableReferenceByName;
import org.sql.generation.api.grammar.query.joins.JoinType;
import org.sql.generation.implementation.vendor.pgsql.PostgreSQLVendorImpl;

public class JoinQueryGenerator extends SqlGenerator {

	private final TableDescription leftTableDescription;
	private final TableDescription rightTableDescription;
	/**
	 * Free text turned into a JoinType by getJoinType(String); null or unrecognised values give an
	 * inner join.
	 */
	private final String          joinType;
	/**
	 * Keys name columns of the left table and values the matching right-table columns; each pair
	 * becomes one equality in the ON condition.
	 */
	private final Map<String, String> joinColumnMap;

	public TableDescription getLeftTableDescription() {
		return leftTableDescription;
	}

	public TableDescription getRightTableDescription() {
		return rightTableDescription;
	}

	public String getJoinType() {
		return joinType;
	}

	public Map<String, String> getJoinColumnMap() {
		return joinColumnMap;
	}

	public JoinQueryGenerator(TableDescription leftTableDescription, TableDescription rightTableDescription,
			String joinType, Map<String, String> joinColumnMap) {

		this.leftTableDescription   = leftTableDescription;
		this.rightTableDescription  = rightTableDescription;
		this.joinType               = joinType;
		this.joinColumnMap         = joinColumnMap;

	}

	@Override
	public String getSql() {

		PostgreSQLVendorImpl vendor = new PostgreSQLVendorImpl();

		final QueryFactory queryFactory = vendor.getQueryFactory();
		final BooleanFactory   boolFactory   = vendor.getBooleanFactory();
		final TableReferenceFactory tableRefFactory = vendor.getTableReferenceFactory();
		vendor.getLiteralFactory();
		final ColumnsFactory colFactory = vendor.getColumnsFactory();

		final ColumnsBuilder colBuilder = queryFactory.columnsBuilder().setSetQuantifier(SetQuantifier.ALL);

		// The aliases "_left" and "_right" must match the qualifiers passed to colName in the loop
		// below; renaming one side alone breaks the ON clause.
		final TableReferenceByName left = tableRefFactory.table(
				tableRefFactory.tableName("", leftTableDescription.getTableName()),
				tableRefFactory.tableAlias("_left"));

		final TableReferenceByName right = tableRefFactory.table(
				tableRefFactory.tableName("", rightTableDescription.getTableName()),
				tableRefFactory.tableAlias("_right"));

		BooleanBuilder boolBuilder = boolFactory.booleanBuilder();

		// For {id → user_id} this adds _left.id = _right.user_id, and each further entry is ANDed
		// on, in the map's iteration order.
		for (Map.Entry<String, String> entry : getJoinColumnMap().entrySet()) {

			// The builder returned by and() is kept, so the conditions accumulate across
			// iterations.
			boolBuilder = boolBuilder.and(
					boolFactory.eq(colFactory.colName("_left", entry.getKey()),
							colFactory.colName("_right", entry.getValue())));
		}

		// This local shadows the field; the string from the getter is converted by the static
		// helper.
		final JoinType joinType = getJoinType(getJoinType());

        // The left table starts the FROM list and the right table is attached as a qualified join
        // on the combined condition.
        final TableReferenceBuilder tableRefBuilder = tableRefFactory.tableBuilder(left)
        		.addQualifiedJoin(joinType, right,
        				tableRefFactory.jc(boolBuilder.createExpression()));
		
        final QuerySpecificationBuilder querySpecificationBuilder = queryFactory
                .querySpecificationBuilder();
                querySpecificationBuilder.getFrom().addTableReferences(tableRefBuilder);
                // No columns are added to colBuilder, which only carries the ALL quantifier.
                querySpecificationBuilder.setSelect(colBuilder);
        
        final QueryExpression query = queryFactory.createQuery(
                queryFactory.queryBuilder(querySpecificationBuilder.createExpression()).createExpression());

		return vendor.toString(query);
	}

	private static JoinType getJoinType(String strJoinType) {

		if (strJoinType == null) {
			return JoinType.INNER;
		}

		// Trimming makes " inner " match, and the checks ignore case, so "LEFT_OUTER" gives
		// LEFT_OUTER while "left outer" with a space falls through to INNER.
		String joinType = strJoinType.trim();

		if ("inner".equalsIgnoreCase(joinType)) {
			return JoinType.INNER;
		}

		if ("left_outer".equalsIgnoreCase(joinType)) {
			return JoinType.LEFT_OUTER;
		}

		if ("right_outer".equalsIgnoreCase(joinType)) {
			return JoinType.RIGHT_OUTER;
		}

		if ("full_outer".equalsIgnoreCase(joinType)) {
			return JoinType.FULL_OUTER;
		}

		return JoinType.INNER;
	}

}
