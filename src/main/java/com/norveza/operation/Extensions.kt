package com.norveza.operation
