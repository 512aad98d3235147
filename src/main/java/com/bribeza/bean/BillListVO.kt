package com.bribeza.bean

/**
 * Fixes ListVO's element type to BillVO.
 */
class BillListVO : ListVO<BillVO>()
