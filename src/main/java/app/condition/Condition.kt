package app.condition

//////////////////////////////////////////////////////////////////////////////////////////
//region Condition
/**
 * 논리 조건 연산을 나타내는 인터페이스
 */
@SinceKotlin("1.3")
@MetadataMarker
interface Condition : Expression {
    /**
     * 논리 조건 연산 수행
     *
     * @param booleanExpression - 평가할 논리값
     */
    @MetadataMarker
    fun evaluate(booleanExpression: Boolean): FalseBranch
}
//endregion
